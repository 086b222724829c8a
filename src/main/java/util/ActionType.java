package util;

/**
 * The shrinker's stand-in for small enums kept as ints: a value is its constant's ordinal plus one
 * (so 0 means "none"). values(n) gives the n values of an enum of n constants, ordinal(v) and
 * fromStatus(v) the constant's position.
 */
public final class ActionType {

    private ActionType() {
    }

    /** The values 1..count of an enum with count constants. */
    public static int[] values(int count) {
        // values(3) gives {1, 2, 3}; a count of 0 gives an empty array.
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
            values[i] = i + 1;
        return values;
    }

    /** Position of the constant whose value is given (value 1 is the first constant). */
    public static int ordinal(int value) {
        // 0 means no constant, so it fails like an enum lookup on null; negative values are not
        // checked.
        if (value == 0)
            throw new NullPointerException("No enum constant for value 0");
        // Value 3 gives position 2.
        return value - 1;
    }

    /** Same as ordinal, for the status of a reservation block (1 free, 2 full, 3 out of schedule). */
    public static int fromStatus(int status) {
        return ordinal(status);
    }

    public static int[] valuesOf(int count) {
        return values(count);
    }

    public static int[] allCodes(int count) {
        return values(count);
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int indexOf(int value) {
        return ordinal(value);
    }

    /** The constant's code as the server sends it (its position). */
    public static int rank(int value) {
        return ordinal(value);
    }

    public static int code(int value) {
        return ordinal(value);
    }

    public static int codeOf(int value) {
        return ordinal(value);
    }

    public static int fromCode(int value) {
        return ordinal(value);
    }

    /** Whether two values are the same constant. */
    public static boolean isEqual(int value, int other) {
        return value == other;
    }

    /** Order of two constants by position (negative, zero or positive). */
    public static int compare(int value, int other) {
        // Positions are small, so the subtraction cannot overflow: compare(1, 3) gives -2.
        return ordinal(value) - ordinal(other);
    }
}
