package database;

import android.os.Build;

/** Beacon data: iBeacon uuid/major/minor as hex, and whether this phone can run filtered BLE scans. */
public final class DataUtils {

    private DataUtils() {
    }

    public static byte[] hexToBytes(String hex) {
        return CalendarUtils.hexToBytes(hex);
    }

    public static String bytesToHex(byte[] bytes) {
        return CalendarUtils.bytesToHex(bytes);
    }

    /** Before Android 5 there is no BluetoothLeScanner, so the scan with filters cannot start. */
    public static boolean scanRestricted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
