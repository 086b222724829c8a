/*
 * Static helpers with no state of their own. They convert codes to labels and labels to codes for
 * calibration status, card invitation state and invitation status, and look up labels for three
 * JSON writer fields. The rest are small string, byte, map and error utilities. Each label method
 * and its parse counterpart are inverses over the codes they list, for example 2 and "CALIBRATED".
 */
package app.bluetooth.scan;

import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;

import java.nio.ByteBuffer;
import java.util.HashMap;

import app.requests.BluetoothSingleton;
import app.data.BleDevice;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

public final class BluetoothHelpers {
    /**
     * Adds value, first and second, passes the sum with currentOffset to the resolver, and adds
     * adjustment to its answer; with 1, 2 and 3 the resolver receives 6.
     */
    public static int combineWithOffset(int value, int first, int second, OffsetResolver resolver, int currentOffset, int adjustment) {
        return resolver.resolve(value + first + second, currentOffset) + adjustment;
    }

    /**
     * Appends to the caller's builder, so the returned string holds everything already in it, not
     * just the two new parts.
     */
    public static String appendIntAndString(StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String concatWithInt(String left, int value, String right) {
        return new StringBuilder(left).append(value).append(right).toString();
    }

    public static StringBuilder concatToBuilder(String left, String right) {
        return new StringBuilder().append(left).append(right);
    }

    /**
     * An existing entry under key is replaced.
     */
    public static void putDescriptor(int count, String type, HashMap mapping, String key) {
        mapping.put(key, new DeviceDescriptor(count, type));
    }

    /**
     * The class name given to the provider is prefix followed directly by algorithmName, with no
     * separator added.
     */
    public static void registerAlgorithm(String prefix, String algorithmName, ConfigurableProvider provider, String name, ASN1ObjectIdentifier factory) {
        provider.addAlgorithm(name, factory, prefix + algorithmName);
    }

    /**
     * ByteBuffer writes big-endian, so capacity 4 and value 258 give {0, 0, 1, 2}. A capacity
     * above 4 leaves trailing zero bytes, and one below 4 throws BufferOverflowException.
     */
    public static byte[] encodeIntBytes(int capacity, int value) {
        return ByteBuffer.allocate(capacity).putInt(value).array();
    }

    /**
     * Logs error and reports the device to the singleton. It then returns, rather than throws, an
     * exception that wraps replacement instead of error, so the caller must throw it.
     */
    public static GPIOrderManager.UnknownErrorException wrapUnknownError(Exception error, BluetoothSingleton singleton, BleDevice device, Exception replacement) {
        error.printStackTrace();
        singleton.handleError(device);
        return new GPIOrderManager.UnknownErrorException(replacement);
    }

    public static void rejectArguments(Object message, int argument, int option, int value) {
        throw null;
    }

    /**
     * Codes outside the listed cases end in a NullPointerException from throw null; the other
     * label methods below behave the same way.
     */
    public static String computeStatusLabel(int status) {
        switch (status) {
            case 1:
                return "NOT_CALIBRATED";
            case 2:
                return "CALIBRATED";
            case 3:
                return "UNABLE_START_CALIBRATION";
            default:
                throw null;
        }
    }

    public static String audioStateLabel(int state) {
        switch (state) {
            case 1:
                return "NEW_INVITATION";
            case 2:
                return "UPDATE_SUBINVITATIONS";
            case 3:
                return "UPDATE_DURATION";
            default:
                throw null;
        }
    }

    public static String jsonWriterLabel(int writer) {
        switch (writer) {
            case 1:
                return "ACTION";
            case 2:
                return "CURRENT_TRY";
            case 3:
                return "TOTAL";
            default:
                throw null;
        }
    }

    public static String invitationStatusLabel(int status) {
        switch (status) {
            case 1:
                return "NEW";
            case 2:
                return "REQUESTED";
            case 3:
                return "VALIDATED";
            case 4:
                return "ACCEPTED";
            case 5:
                return "CANCELLED";
            case 6:
                return "EXPIRED";
            case 7:
                return "ACCEPTED_EXPIRED";
            default:
                throw null;
        }
    }

    /**
     * Matches names exactly, including case. Null throws NullPointerException, and an unknown name
     * throws IllegalArgumentException with an Enum.valueOf-style message.
     */
    public static int resolveCalibrationStatus(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        switch (name) {
            case "NOT_CALIBRATED":
                return 1;
            case "CALIBRATED":
                return 2;
            case "UNABLE_START_CALIBRATION":
                return 3;
            default:
                throw new IllegalArgumentException("No enum constant com.sylemex.sentiolibrary.bluetooth.GPIOrderManager.CALIBRATION_STATUS." + name);
        }
    }

    /**
     * Inverse of audioStateLabel for codes 1 to 3.
     */
    public static int matchCardInvitationState(String level) {
        if (level == null) {
            throw new NullPointerException("Name is null");
        }
        switch (level) {
            case "NEW_INVITATION":
                return 1;
            case "UPDATE_SUBINVITATIONS":
                return 2;
            case "UPDATE_DURATION":
                return 3;
            default:
                throw new IllegalArgumentException("No enum constant com.sylemex.sentiolibrary.models.CardInvitation.CARD_INVITATION_STATE." + level);
        }
    }

    /**
     * Inverse of invitationStatusLabel for codes 1 to 7.
     */
    public static int resolveInvitationStatus(String label) {
        if (label == null) {
            throw new NullPointerException("Name is null");
        }
        switch (label) {
            case "NEW":
                return 1;
            case "REQUESTED":
                return 2;
            case "VALIDATED":
                return 3;
            case "ACCEPTED":
                return 4;
            case "CANCELLED":
                return 5;
            case "EXPIRED":
                return 6;
            case "ACCEPTED_EXPIRED":
                return 7;
            default:
                throw new IllegalArgumentException("No enum constant com.sylemex.sentiolibrary.models.Invitation.INVITATION_STATUS." + label);
        }
    }
}
