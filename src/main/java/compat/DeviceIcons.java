package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawables, colours and permission states read through the context (AndroidX's ContextCompat under the
 * shrinker's names): the device, room and category icons, the app's colours, runtime permission checks.
 * The nested classes are the per-API helpers the shrunk code called; all read the same resources.
 */
public final class DeviceIcons {

    /** Guard the shrunk callers read before a lookup (ContextCompat's lock). */
    public static final Object lock = new Object();
    public static final Object iconCache = lock;

    private DeviceIcons() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static int permissionState(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static Drawable load(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable loadIcon(Context context, int resId) {
        return load(context, resId);
    }

    public static ColorStateList getThemeColor(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    static int color(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /** Drawables by resource id. */
    public static final class IconLoader {
        private IconLoader() {
        }

        public static Drawable load(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }

        public static Drawable getDrawable(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }

        public static Drawable loadDrawable(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }
    }

    /** Drawables by resource id. */
    public static final class Loader {
        private Loader() {
        }

        public static Drawable load(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }

        public static Drawable getIcon(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }

        public static Drawable getDrawable(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }
    }

    /** Drawables by resource id. */
    public static final class Drawables {
        private Drawables() {
        }

        public static Drawable load(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }

        public static Drawable getDrawable(Context context, int resId) {
            return DeviceIcons.load(context, resId);
        }
    }

    /** Colours by resource id. */
    public static final class ColorLookup {
        private ColorLookup() {
        }

        public static int getColor(Context context, int resId) {
            return color(context, resId);
        }
    }

    public static final class Colors {
        private Colors() {
        }

        public static int getColor(Context context, int resId) {
            return color(context, resId);
        }
    }

    public static final class ColorLoader {
        private ColorLoader() {
        }

        public static int load(Context context, int resId) {
            return color(context, resId);
        }
    }

    public static final class ColorHelper {
        private ColorHelper() {
        }

        public static int getColor(Context context, int resId) {
            return color(context, resId);
        }
    }

    public static final class ColorResolver {
        private ColorResolver() {
        }

        public static int resolve(Context context, int resId) {
            return color(context, resId);
        }
    }

    public static final class DefaultIcon {
        private DefaultIcon() {
        }

        public static int getColor(Context context, int resId) {
            return color(context, resId);
        }
    }
}
