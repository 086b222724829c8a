package text;

/**
 * String joins the shrinker merged into one class.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String concat(String left, String right) {
        // A null operand becomes the text "null": concat(null, "x") gives "nullx".
        return left + right;
    }

    /**
     * The text, or fallback when it is null.
     */
    public static String orDefault(String value, String fallback) {
        return value != null ? value : fallback;
    }

    /**
     * Appends text and the closing character to builder and returns the whole text.
     */
    public static String appendAndBuild(StringBuilder builder, String text, char end) {
        // builder is changed in place; the returned text includes whatever it held before.
        builder.append(text);
        builder.append(end);
        return builder.toString();
    }
}
