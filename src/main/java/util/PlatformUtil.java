package util;

import android.os.Build;

/** The device's API level, as ExoPlayer's Util.SDK_INT gives it. */
public final class PlatformUtil {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private PlatformUtil() {
    }
}
