package android.support.v4.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Short helpers the code shrinker outlined into this package (not the media library); an instance
 * is an error listener that ignores the error.
 */
public final class SilentErrorListener implements Response.ErrorListener {

    /**
     * The empty body drops the failure, with no log and no callback.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    /** Inflates layoutRes with the inflater of parent's context. */
    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    /** The boolean under key (false when absent or not a boolean). */
    public static Boolean optBoolean(JSONObject json, String key) {
        // optBoolean gives false for a missing key, so callers can't tell an absent key from
        // false.
        return Boolean.valueOf(json.optBoolean(key));
    }

    /** capacity-sized builder of a, b and c. */
    public static String concat(int capacity, String a, String b, String c) {
        // capacity only presizes the buffer, which grows if needed; a null among a, b and c is
        // appended as "null".
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

    /** The string resId of context. */
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
