package compat;

import android.content.Context;

/** Runtime permission state (ContextCompat.checkSelfPermission), as DeviceIcons.checkSelfPermission. */
public final class PermissionCompat {

    private PermissionCompat() {
    }

    public static int checkPermission(Context context, String permission) {
        return DeviceIcons.checkSelfPermission(context, permission);
    }
}
