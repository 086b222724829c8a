/*
 * Static guards that throw on a bad argument and otherwise return the checked value, so a check
 * can sit inside an assignment.
 */
package results;

/** Argument checks of the Play services request builders (Preconditions). */
public final class Checks {
    private Checks() {
    }

    /**
     * The message comes first and the condition second, the reverse of the other checks' argument
     * order.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static String checkNotEmpty(String value) {
        // Both null and "" fail this check.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    /**
     * Works like checkNotNull(value), except that the caller supplies the exception's message.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
