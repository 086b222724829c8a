package utils;

import app.bluetooth.scan.BluetoothHelpers;

/** Integers as the big-endian bytes of a BLE order's data. */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** value in a buffer of capacity bytes (4: an int). */
    public static byte[] encodeIntBytes(int capacity, int value) {
        // With capacity 4, value 258 gives the bytes 00 00 01 02.
        return BluetoothHelpers.encodeIntBytes(capacity, value);
    }
}
