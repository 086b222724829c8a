package app.bluetooth.scan;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/** What the BLE scanner checks about the phone. */
public final class SystemUtils {
    private SystemUtils() {
    }

    /** The wide-range scan build (every device heard at -95 dBm); this build is not one. */
    public static boolean isWideRangeEnabled() {
        // Always false here, so every wide-range branch of its callers is skipped.
        return false;
    }

    /** Up to Android 11 a BLE scan delivers results only while location services are on. */
    public static boolean isScanAvailable(Context context) {
        // From API 31 the location check is skipped and the scan counts as available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return true;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // isLocationEnabled exists from API 28; before it, location counts as on when the GPS or
        // network provider is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Compares dotted versions part by part ("3.0" < "3.0.1" < "3.1"); negative when a is older
     * than b. A missing (null) version counts as older than any other.
     */
    public static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            // Two nulls compare equal; a null alone is older.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        // Missing parts count as 0, so "3" equals "3.0", and "3.0" is older than "3.0.1".
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // Only leading digits count: "2b" reads as 2, "beta" as 0; a digit run beyond the int
        // range throws NumberFormatException.
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
