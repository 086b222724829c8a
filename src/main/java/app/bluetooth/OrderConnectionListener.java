package app.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Follows one BLE order through its connection (BleCommandSession.ActionReceiver turns each
 * BluetoothLeService.ACTION_* event of the order's connection into one of these calls).
 */
public interface OrderConnectionListener {
    void onConnected();

    void onDisconnected();

    /** Services discovered; characteristic is the order characteristic. */
    void onServicesDiscovered(BluetoothGattCharacteristic characteristic);

    /** Services discovered, but the order characteristic is missing. */
    void onCharacteristicNotFound();

    void onDataAvailable(byte[] data, BluetoothGattCharacteristic characteristic);

    void onWrite(BluetoothGattCharacteristic characteristic);

    /**
     * Timeout, device not found, Bluetooth off, key error and too many connections each arrive as
     * their own call, so each can be answered differently.
     */
    void onTimeout();

    void onDeviceNotFound();

    void onBluetoothDisabled();

    void onKeyError();

    void onMtuChanged();

    void onMaxConnectionsReached();
}
