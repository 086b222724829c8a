/*
 * Shows a view's text in upper case, using the locale read from the context's configuration at
 * construction.
 */
package app.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformation implements TransformationMethod {
    public final Locale locale;

    /**
     * Construct a new transformation method.
     *
     * @param context the view {@link Context}
     */
    public AllCapsTransformation(Context context) {
        // Read once at construction, so later locale changes are not picked up.
        locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Null source text passes through as null.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence source, boolean focused, int direction, Rect previouslyFocusedRect) {

    }
}
