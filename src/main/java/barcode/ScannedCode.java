package barcode;

/**
 * One read barcode (Play services Vision's Barcode): its format (256 QR code, 9 is the Wi-Fi
 * value format), its raw value, and for a Wi-Fi code the network it describes.
 */
public final class ScannedCode {
    public static final int FORMAT_QR_CODE = 256;
    public static final int VALUE_FORMAT_WIFI = 9;
    public static final int VALUE_FORMAT_TEXT = 7;

    public final int format;
    public final String value;
    public final WifiData wifi;

    public ScannedCode(int format, String value, WifiData wifi) {
        this.format = format;
        this.value = value;
        this.wifi = wifi;
    }

    /** A plain text code. */
    public static ScannedCode text(String value) {
        return new ScannedCode(VALUE_FORMAT_TEXT, value, null);
    }

    /** A "WIFI:S:<ssid>;T:<type>;P:<password>;;" code, or a text code when it is not one. */
    public static ScannedCode parse(String value) {
        // A null value falls through to a text code holding null.
        if (value != null && value.startsWith("WIFI:")) {
            String ssid = field(value, "S:");
            String password = field(value, "P:");
            String type = field(value, "T:");
            // Fields absent from the code stay null in WifiData.
            return new ScannedCode(VALUE_FORMAT_WIFI, value, new WifiData(ssid, password, type));
        }
        return text(value);
    }

    private static String field(String value, String key) {
        // The search starts at 5, just past "WIFI:"; a key counts only right after ':' or ';', so
        // the "P:" inside "S:AP:x" is skipped.
        int start = value.indexOf(key, 5);
        while (start > 0 && value.charAt(start - 1) != ':' && value.charAt(start - 1) != ';') {
            start = value.indexOf(key, start + 1);
        }
        if (start < 0) {
            return null;
        }
        start += key.length();
        StringBuilder out = new StringBuilder();
        for (int i = start; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash takes the next character literally, so "a\;b" yields "a;b"; a lone
            // backslash at the very end is kept as is.
            if (c == '\\' && i + 1 < value.length()) {
                out.append(value.charAt(++i));
            } else if (c == ';') {
                // The value ends at the first unescaped ';', or at the end of the string when none
                // follows.
                break;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Barcode.WiFi. */
    public static final class WifiData {
        public final String ssid;
        public final String password;
        public final String encryptionType;

        public WifiData(String ssid, String password, String encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }
    }
}
