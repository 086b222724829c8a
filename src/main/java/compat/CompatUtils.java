package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Same helpers as DeviceIcons (ContextCompat) under the name some screens use. */
public final class CompatUtils {

    private CompatUtils() {
    }

    public static int checkPermission(Context context, String permission) {
        return DeviceIcons.checkSelfPermission(context, permission);
    }

    public static final class Drawables {
        private Drawables() {
        }

        public static Drawable loadDrawable(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }
    }
}
