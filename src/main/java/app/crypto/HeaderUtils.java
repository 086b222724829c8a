/*
 * Static helpers with no shared state: switch tables that map small integer codes to flags,
 * numbers and names, plus short string and arithmetic routines used in place of inline builders.
 * The code tables start at 1 and throw NullPointerException for any code they do not list, except
 * toDeliveryName, which returns the text "null". ConcatKdf uses appendMessage to build its
 * write-failure message.
 */
package app.crypto;

import android.content.Context;

import app.data.User;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

import device.ui.ConnectingDialogFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

public final class HeaderUtils {
    /**
     * Returns a new array on every call, so callers may change it without affecting others.
     */
    public static int[] ordinalArray() {
        // The codes 1 to 9 of the lookups below, in order.
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    /**
     * Codes 3, 8 and 9 give false; codes 1, 2 and 4 to 7 give true.
     */
    public static boolean isEnabledFlag(int value) {
        switch (value) {
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return false;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return false;
            case 9:
                return false;
            default:
                throw null;
        }
    }

    /**
     * Example: code 6 maps to 133 and code 9 to 255, so the results are not in code order.
     */
    public static int toCodeValue(int value) {
        switch (value) {
            case 1:
                return 0;
            case 2:
                return 8;
            case 3:
                return 19;
            case 4:
                return 22;
            case 5:
                return 40;
            case 6:
                return 133;
            case 7:
                return 134;
            case 8:
                return 257;
            case 9:
                return 255;
            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 7 map to one less than themselves and 8 maps to 255; code 9 is not listed and
     * throws.
     */
    public static int toIndex(int value) {
        switch (value) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 255;
            default:
                throw null;
        }
    }

    public static int toOrdinalValue(int value) {
        switch (value) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                throw null;
        }
    }

    /**
     * The product is taken first, in int arithmetic, and the division truncates: (7, 3, 2, 1)
     * gives 21 / 2 = 10, plus 1 is 11.
     */
    public static int scaleAndOffset(int value, int multiplier, int divisor, int offset) {
        return ((multiplier * value) / divisor) + offset;
    }

    public static int hashAndScale(List list, int seed, int factor) {
        // The sum and product wrap on int overflow, and the result depends on the list's element
        // hashes and their order.
        return factor * (list.hashCode() + seed);
    }

    public static String divideAndAppend(int dividend, int divisor, StringBuilder builder, String suffix) {
        // Integer division: 17 and 5 append "3" before the suffix, and a zero divisor throws
        // ArithmeticException.
        builder.append(dividend / divisor);
        builder.append(suffix);
        return builder.toString();
    }

    public static String concatFields(int capacity, String prefix, int middle, String infix, int suffix) {
        return new StringBuilder(capacity).append(prefix).append(middle).append(infix).append(suffix).toString();
    }

    public static String appendMessage(IOException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static String concatStrings(String left, String right) {
        return new StringBuilder(left).append(right).toString();
    }

    public static String appendBoth(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Registers the builder's text plus the factory's string form as the algorithm key, then
     * returns a new builder starting with keySpecClass for the next key.
     */
    public static StringBuilder registerAlgorithm(StringBuilder builder, ASN1ObjectIdentifier factory, ConfigurableProvider provider, String algorithmName, String keySpecClass) {
        builder.append(factory);
        provider.addAlgorithm(builder.toString(), algorithmName);
        return new StringBuilder().append(keySpecClass);
    }

    public static ConnectingDialogFragment createConnectingDialog(DeviceSettingsActivity activity) {
        // Fails with NullPointerException on a null activity; the activity is otherwise unused.
        activity.getClass();
        return new ConnectingDialogFragment();
    }

    /**
     * Changes both arguments: the builder gains the API key text and the map gets the whole
     * builder text under key.
     */
    public static void appendApiKey(Context context, StringBuilder builder, HashMap map, String key) {
        builder.append(User.getApiKey(context));
        map.put(key, builder.toString());
    }

    public static String toStatusName(int status) {
        switch (status) {
            case 1:
                return "SUCCESS";
            case 2:
                return "TIMEOUT";
            case 3:
                return "REMOTE_USER_TERMINATED_CONNECTION";
            case 4:
                return "CONNECTION_ERROR";
            case 5:
                return "INSTANT_PASSED";
            case 6:
                return "OTHER_ERROR";
            case 7:
                return "CMD_STARTED";
            case 8:
                return "MAX_CONNECTIONS_REACHED";
            case 9:
                return "UNKNOWN";
            default:
                throw null;
        }
    }

    public static String toUsageName(int usage) {
        switch (usage) {
            case 1:
                return "NOT_USED";
            case 2:
                return "USED";
            default:
                throw null;
        }
    }

    public static String toDeliveryName(int delivery) {
        // Codes 1 to 3 give the three delivery names; any other code gives the four-letter string
        // "null", not a null reference.
        if (delivery == 1) return "AtMostOnce";
        if (delivery == 2) return "AtLeastOnce";
        if (delivery == 3) return "ExactlyOnce";
        return "null";
    }

    /**
     * Inverse of toUsageName: "NOT_USED" gives 1 and "USED" gives 2; matching is exact and
     * case-sensitive, and any other text throws IllegalArgumentException.
     */
    public static int fromUsageName(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("NOT_USED")) {
            return 1;
        }
        if (name.equals("USED")) {
            return 2;
        }
        throw new IllegalArgumentException("No enum constant com.sylemex.sentiolibrary.models.Card.CARD_STATE.".concat(name));
    }
}
