package database;

/** Hex text to bytes (device data such as consumption counters). */
public final class HexUtils {

    private HexUtils() {
    }

    public static byte[] hexToBytes(String hex) {
        return CalendarUtils.hexToBytes(hex);
    }

    public static String bytesToHex(byte[] bytes) {
        return CalendarUtils.bytesToHex(bytes);
    }
}
