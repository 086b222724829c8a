/*
 * Wraps a non-null encoding name as a value object: equality and hash depend only on the name, so
 * two instances with the same name are interchangeable as map keys.
 */
package app.event;

public final class Encoding {
    public final String name;

    public Encoding(String str) {
        if (str == null) {
            throw new NullPointerException("name is null");
        }
        name = str;
    }

    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Encoding) {
            String that_ = ((Encoding) o).name;
            return name.equals(that_);
        }
        return false;
    }

    public int hashCode() {
        int h_ = 1000003;
        return h_ ^ name.hashCode();
    }
}
