package androidx.compose.ui.platform;

import android.content.Context;

import java.util.Map;

/**
 * String helpers the code shrinker outlined into this package (not Compose code): each method is a
 * short sequence that many callers shared.
 */
public final class StringHelpers {

    private StringHelpers() {
    }

    /** Length of the text plus extra, used to size a StringBuilder. */
    public static int lengthPlus(String text, int extra) {
        // String.valueOf turns a null text into "null", so null counts as 4; lengthPlus(null, 2)
        // is 6.
        return String.valueOf(text).length() + extra;
    }

    /** Puts first under value in map, then returns the string resId of context. */
    public static String putThenGetString(int value, Map<String, Integer> map, String first, Context context, int resId) {
        // value is boxed; an entry already under first is replaced.
        map.put(first, value);
        return context.getString(resId);
    }

    /** Appends the string resId of context and then path to builder; returns the whole text. */
    public static String stringWithSuffix(Context context, int resId, StringBuilder builder, String path) {
        builder.append(context.getString(resId));
        // The caller's builder keeps the appended text, so the builder changes as well as the
        // returned string.
        builder.append(path);
        return builder.toString();
    }

    /** A StringBuilder that starts with text. */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }
}
