package util;

import android.content.Context;

import app.data.User;

import device.ui.ConnectingDialogFragment;

import java.util.Map;

/**
 * Small static helpers the shrinker merged into one class: the Basic Authorization header of the
 * cloud calls, number/unit formatting and string joins. The header helpers differ only in name.
 */
public final class HeaderUtils {

    private HeaderUtils() {
    }

    /**
     * Appends the stored user's API key to builder (which holds "Basic ") and stores the text in
     * headers under key. The key is read when the request is sent.
     */
    public static void putAuthHeader(Context context, StringBuilder builder, Map headers, String key) {
        // builder must already hold "Basic "; the API key is appended as stored, with no encoding.
        builder.append(User.getApiKey(context));
        // Replaces any earlier value under key.
        headers.put(key, builder.toString());
    }

    public static void putAuthorization(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void appendHeader(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void appendAuthorization(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void authorizationHeader(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void addBasicAuth(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void addAuthorization(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void addAuthHeader(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void putHeader(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void addHeader(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void addAuthorizationHeader(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void putCredentialsHeader(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void putBasicAuthorization(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void putBasicAuth(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    public static void putCredentials(Context context, StringBuilder builder, Map headers, String key) {
        putAuthHeader(context, builder, headers, key);
    }

    /**
     * Appends value / divisor (truncated) and the unit to builder: formatUnit(7300, 3600, sb, "h")
     * appends "2h".
     */
    public static String formatUnit(int value, int divisor, StringBuilder builder, String unit) {
        // Integer division truncates toward zero: 7300 / 3600 gives 2; a divisor of 0 throws
        // ArithmeticException.
        builder.append(value / divisor);
        builder.append(unit);
        // Returns the whole builder text, including anything appended before.
        return builder.toString();
    }

    public static String appendUnit(int value, int divisor, StringBuilder builder, String unit) {
        return formatUnit(value, divisor, builder, unit);
    }

    public static String appendQuotient(int value, int divisor, StringBuilder builder, String unit) {
        return formatUnit(value, divisor, builder, unit);
    }

    /**
     * Appends middle and suffix to builder and returns its text.
     */
    public static String buildString(StringBuilder builder, Object middle, Object suffix) {
        // Objects are appended through String.valueOf, so null appears as "null".
        builder.append(middle);
        builder.append(suffix);
        return builder.toString();
    }

    public static String buildTimestamp(StringBuilder builder, Object middle, Object suffix) {
        return buildString(builder, middle, suffix);
    }

    public static String concat(String left, Object right) {
        // A null right becomes "null"; a null left throws NullPointerException.
        return new StringBuilder(left).append(right).toString();
    }

    public static String appendMessage(Throwable e, StringBuilder builder) {
        // A null message is appended as "null".
        builder.append(e.getMessage());
        return builder.toString();
    }

    /**
     * A new progress dialog for the given screen; the screen is only checked for null.
     */
    public static ConnectingDialogFragment createLoadingDialog(Object activity) {
        // getClass throws NullPointerException on a null screen; the dialog does not keep the
        // screen.
        activity.getClass();
        return new ConnectingDialogFragment();
    }
    /**
     * Code of a 1-based lock/calibration order: 1 to 7 give 0 to 6, 8 gives 255.
     */
    public static int encodeValue(int value) {
        // 8 maps to 255 rather than 7; any other value, 0 included, throws.
        switch (value) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 255;
            default:
                throw new IllegalArgumentException("Unknown order " + value);
        }
    }
}
