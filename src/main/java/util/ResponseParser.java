package util;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Two things the shrinker merged under one name. As an object it is the error listener of the
 * calls whose failure needs no handling beyond the log (location and user updates, invitation
 * cancel). Its static members are small text and code helpers: key and message building, and
 * the code/name conversions of int-coded states whose constant names the app's code does not
 * keep, so a state's name is the text of its number.
 */
public final class ResponseParser implements Response.ErrorListener {

    /**
     * Stateless, so one instance can serve as the error listener of any number of calls.
     */
    public ResponseParser() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only logged: nothing is retried, shown to the user or passed on to the caller.
        Log.w("ResponseParser", "Request failed", error);
    }

    /**
     * "HMACSHA" and 256 give "HMACSHA256".
     */
    public static String buildAlgorithmName(String prefix, int bits) {
        return prefix + bits;
    }

    /**
     * "debug_param_" and 2 give "debug_param_2".
     */
    public static String appendIndex(String prefix, int index) {
        return prefix + index;
    }

    public static String indexedKey(String prefix, int index) {
        return appendIndex(prefix, index);
    }

    public static String formatMessage(String message, int value) {
        return message + value;
    }

    /**
     * Server code of a 1-based state constant: its 0-based position.
     */
    public static int codeOf(int constant) {
        // Constant 3 gives code 2 and constant 1 gives 0; 0 (no constant) gives -1.
        return constant - 1;
    }

    /**
     * Name of a state constant: the text of its number.
     */
    public static String nameOf(int constant) {
        return String.valueOf(constant);
    }

    /**
     * State constant of a name made by nameOf; 0 (no constant) for null or any other text.
     */
    public static int fromName(String name) {
        if (name == null) {
            return 0;
        }
        try {
            // A leading sign is accepted, so "-5" gives -5; an empty string throws and ends as 0.
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * State read from a reply byte: the byte's unsigned value.
     */
    public static int decodeByte(int value) {
        // Byte 0xFF arrives as -1 and gives 255; -128 gives 128, so states run 0 to 255.
        return value & 255;
    }

    /**
     * Number stored for a state read by decodeByte.
     */
    public static int toCount(int state) {
        return state;
    }

    /**
     * Text shown for a state read by decodeByte.
     */
    public static String describeStatus(int state) {
        return String.valueOf(state);
    }
}
