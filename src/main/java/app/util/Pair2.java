package app.util;

// Holds no values: every Pair2 equals any other Pair2 and prints as an empty pair.
public final class Pair2<F, S> {
    /**
     * Any Pair2 matches any other Pair2; the comparison below compares null with null and is
     * therefore always true.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair2)) {
            return false;
        }
        return ObjectUtils.areEqual(null, null) && ObjectUtils.areEqual(null, null);
    }

    /**
     * A constant hash keeps the equals contract, since all instances are equal.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "Pair{null null}";
    }
}
