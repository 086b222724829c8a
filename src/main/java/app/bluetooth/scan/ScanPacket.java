/*
 * Holds one advertisement as its address, RSSI, service UUIDs and manufacturer data, and parses
 * that advertisement from the raw scan record. parse walks the record's length-type-payload
 * structures, expands every service UUID it finds into the Bluetooth base UUID form, and keeps the
 * manufacturer-specific payload. The callbacks pass the result to BleScanner.isMatchingPacket, and
 * put getBluetoothId and bytesToHex(data) in their broadcasts.
 */
package app.bluetooth.scan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class ScanPacket {
    static final String VALIDATION_UUID = "00000006-0000-1000-8000-00805f9b34fb";
    static final String EFR_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public final String address;
    /**
     * Manufacturer-specific payload, or null if the record has none.
     */
    public final byte[] data;
    public final int rssi;
    public final List<UUID> serviceUuids;

    public ScanPacket(int rssi, String address, ArrayList<UUID> serviceUuids,
               byte[] data) {
        this.data = data;
        this.rssi = rssi;
        this.address = address;
        this.serviceUuids = serviceUuids;
    }

    /**
     * Returns null instead of throwing when the record is null or a structure runs past its end,
     * because the exception is caught. A record without service UUIDs yields an empty list.
     * Example: the bytes 03 03 F0 FF form one structure with length 3 and type 3, giving 0xFFF0
     * and the UUID "0000fff0-0000-1000-8000-00805f9b34fb", which equals EFR_UUID.
     */
    public static ScanPacket parse(byte[] scanRecord, String address, int rssi) {
        byte[] manufacturerData = null;
        try {
            // Make a copy so we don't need to deal with maybe modifications in invoking code
            byte[] inputBytes = Arrays.copyOf(scanRecord, scanRecord.length);
            ArrayList<UUID> serviceUuids = new ArrayList<>();

            int index = 0;
            // The length byte counts the type byte plus the payload, so after both are read,
            // length - 1 payload bytes remain. A zero length marks padding and ends the walk.
            while (index < inputBytes.length - 2) {
                // The length byte is read unsigned, so a value of 128 or more stays positive; a
                // length past the end either ends the loop or lands in the catch block.
                int length = inputBytes[index++] & 0xFF;
                if (length == 0) {
                    break;
                }

                int type = inputBytes[index++] & 0xFF;

                switch (type) {
                    case 0x02: // Partial list of 16-bit UUIDs
                    case 0x03: // Complete list of 16-bit UUIDs
                        // 16-bit UUIDs are read little-endian: the first byte is the low half.
                        while (length > 1) {
                            int serviceUuid = inputBytes[index++] & 0xFF;
                            serviceUuid |= (inputBytes[index++] & 0xFF) << 8;
                            length -= 2;
                            serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", serviceUuid)));
                        }
                        break;

                    case 0x04: // Partial list of 32-bit UUIDs
                    case 0x05: // Complete list of 32-bit UUIDs
                        while (length > 1) {
                            // The four bytes are combined with the first byte as the most
                            // significant.
                            int serviceUuid = (inputBytes[index++] & 0xFF) << 24;
                            serviceUuid |= (inputBytes[index++] & 0xFF) << 16;
                            serviceUuid |= (inputBytes[index++] & 0xFF) << 8;
                            serviceUuid |= inputBytes[index++] & 0xFF;
                            length -= 4;
                            serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", serviceUuid)));
                        }
                        break;

                    case 0x06: // Partial list of 128-bit UUIDs
                    case 0x07: // Complete list of 128-bit UUIDs
                        while (length >= 16) {
                            // Only bytes 12 to 15 of each 16-byte UUID are kept, taken with the
                            // first as most significant, and placed in the base UUID form like the
                            // short UUIDs.
                            index += 12;
                            int serviceUuid = (inputBytes[index++] & 0xFF) << 24;
                            serviceUuid |= (inputBytes[index++] & 0xFF) << 16;
                            serviceUuid |= (inputBytes[index++] & 0xFF) << 8;
                            serviceUuid |= inputBytes[index++] & 0xFF;

                            length -= 16;
                            serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", serviceUuid)));
                        }
                        break;

                    case 0xFF:  // Manufacturer Specific data
                        // The array is sized for every payload byte after the type byte, but at
                        // most 32 bytes are copied. If several manufacturer structures appear, the
                        // last one wins.
                        if (length > 1) {
                            manufacturerData = new byte[length - 1];
                        }
                        int manufacturerDataLength = 0;
                        while (length > 1) {
                            if (manufacturerDataLength < 32) {
                                manufacturerData[manufacturerDataLength] = inputBytes[index++];
                                manufacturerDataLength += 1;
                                length -= 1;
                            } else {
                                break;
                            }
                        }
                        break;
                    default:
                        // Any other structure type is skipped by moving the index past its
                        // payload.
                        index += length - 1;
                        break;
                }
            }

            return new ScanPacket(rssi, address, serviceUuids, manufacturerData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Produces lowercase hex with two digits per byte. %x on a byte gives its unsigned value, so
     * {0x0A, (byte) 0xFF} becomes "0aff". Null input returns null.
     */
    public static String bytesToHex(byte[] b) {
        if (b != null) {
            StringBuilder result = new StringBuilder();
            for (byte value : b) {
                String v = String.format("%x", value);
                if (v.length() < 2) {
                    v = "0" + v;
                }
                result.append(v);
            }
            return result.toString();
        }
        return null;
    }

    public final String getBluetoothId() {
        for (UUID uuid : serviceUuids) {
            // The Bluetooth ID is taken from the first UUID that is not the EFR service UUID
            if (!uuid.equals(UUID.fromString(EFR_UUID))) {
                // Because UUIDs are stored in the base form, the first eight characters are the
                // short UUID padded to eight hex digits, for example "00001234" for 0x1234.
                return uuid.toString().substring(0, 8);
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return "ZalnovelBluetoothPacket{" +
                "rssi=" + rssi +
                ", address='" + address + '\'' +
                ", bluetoothID=" + getBluetoothId() +
                ", data=" + bytesToHex(data) +
                '}';
    }
}
