package compat;

import android.content.Context;

/** Runtime permission state (ContextCompat.checkSelfPermission), as DeviceIcons.checkSelfPermission. */
public final class Permissions {

    private Permissions() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return DeviceIcons.checkSelfPermission(context, permission);
    }
}
