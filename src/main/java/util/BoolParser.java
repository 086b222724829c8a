package util;

import android.util.Log;

/**
 * Conversions the shrinker merged into one class: the "true"/"false" text of the server and the
 * database to boolean, and byte arrays to and from hexadecimal text (device keys, origins, BLE
 * packets). The hex helpers differ only in name.
 */
public final class BoolParser {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private BoolParser() {
    }

    /**
     * True for "true" (any case) and for "1", the form a boolean takes in an SQLite column; false
     * for anything else, null included.
     */
    public static boolean parseBoolean(String value) {
        // A value with spaces, such as " true", gives false; "1" must match exactly.
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    /**
     * Hexadecimal text of the bytes, two upper-case digits a byte; null for null.
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Bytes are signed, so the mask after the shift keeps the digit in 0..15: byte -1
            // gives "FF".
            chars[i * 2] = HEX[(data[i] >> 4) & 15];
            chars[i * 2 + 1] = HEX[data[i] & 15];
        }
        return new String(chars);
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }

    public static String encode(byte[] data) {
        return toHex(data);
    }

    public static String parse(byte[] data) {
        return toHex(data);
    }

    public static String bytesToString(byte[] data) {
        return toHex(data);
    }

    /**
     * Logs the bytes as hex and returns the text.
     */
    public static String logData(byte[] data) {
        String hex = toHex(data);
        // Logged at debug level with no loggable check, so the hex text is always built.
        Log.d("BoolParser", "data: " + hex);
        return hex;
    }

    /**
     * Bytes of a hexadecimal text (either case); null for null. An odd last digit is ignored.
     */
    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        // Integer division drops an odd last digit: "ABC" gives one byte.
        int length = hex.length() / 2;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // A non-hex character gives digit -1 and no exception: "G0" gives byte -16.
            data[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) + Character.digit(hex.charAt(i * 2 + 1), 16));
        }
        return data;
    }

    public static byte[] parse(String hex) {
        return fromHex(hex);
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }

    public static byte[] parseKey(String hex) {
        return fromHex(hex);
    }

    public static byte[] toBytes(String hex) {
        return fromHex(hex);
    }

    public static byte[] keyFromString(String hex) {
        return fromHex(hex);
    }

    public static byte[] parsePacket(String hex) {
        return fromHex(hex);
    }
}
