package utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/** Density-independent pixels to pixels; without a context the system's display metrics are used. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dpToPx(Context context, float dp) {
        // A null context is accepted; the system resources stand in for the app's own.
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        // At density 2.0, 16 dp gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
