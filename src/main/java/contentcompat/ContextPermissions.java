package contentcompat;

import android.content.Context;

import compat.DeviceIcons;

/** Runtime permission state (ContextCompat.checkSelfPermission), as compat.DeviceIcons.checkSelfPermission. */
public final class ContextPermissions {

    private ContextPermissions() {
    }

    public static int check(Context context, String permission) {
        return DeviceIcons.checkSelfPermission(context, permission);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return DeviceIcons.checkSelfPermission(context, permission);
    }
}
