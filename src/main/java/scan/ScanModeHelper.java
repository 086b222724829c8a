package scan;

import android.bluetooth.le.ScanSettings;
import android.os.Build;

/**
 * Scan settings for phones whose scanner drops extended advertising results (Bluetooth state mode
 * 4): with legacy-only reporting off (set by the caller), scan on every supported PHY.
 */
public final class ScanModeHelper {
    private ScanModeHelper() {
    }

    public static ScanSettings.Builder applyLegacyMode(ScanSettings.Builder builder) {
        // setPhy exists only from Android O (API 26); older phones keep the builder's default PHY,
        // and the builder is returned either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
        }
        return builder;
    }
}
