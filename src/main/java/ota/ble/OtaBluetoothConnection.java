/*
 * Adds a single-slot command write to the BLE connection. sendCommandByte stores one listener in
 * pendingCallback and writes a one-byte value to the profile's write characteristic.
 * onCharacteristicWrite later gives the GATT status back to that listener. Write results on the
 * notify characteristic go instead to the running firmware thread, through its lastStatus field
 * and ackSemaphore, under lock.
 */
package ota.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

import app.firmware.BleConnection;
import app.firmware.ConnectionListener;

public final class OtaBluetoothConnection extends BleConnection {
    /**
     * Listener waiting for the result of the one outstanding command write. Null means no write is
     * pending and a new command may be sent.
     */
    public ConnectionListener pendingCallback = null;

    public OtaBluetoothConnection(Context context, String address, OtaProfile profile, Handler msgHandler)
            throws ZalnovelBluetoothConnection.DeviceException,
            ZalnovelBluetoothConnection.ParametersException,
            ZalnovelBluetoothConnection.BluetoothNotAvailableException {
        super(context, address, profile, msgHandler);
    }

    @Override
    public final void onCharacteristicWrite(
            android.bluetooth.BluetoothGatt gatt,
            android.bluetooth.BluetoothGattCharacteristic characteristic,
            int status) {

        if(characteristic.equals(getWriteCharacteristic())) {
            if (status == android.bluetooth.BluetoothGatt.GATT_SUCCESS) {
                if (pendingCallback != null) {
                    // Cleared before the call, so the listener can send the next command at once
                    // without being refused as busy.
                    var helper = pendingCallback;
                    pendingCallback = null;
                    helper.onConnected();
                }
            } else {
                if (pendingCallback != null) {
                    var helper = pendingCallback;
                    pendingCallback = null;
                    helper.onDisconnected();
                }
            }
        } else {
            if(characteristic.equals(getNotifyCharacteristic())) {
                // The status is stored before the semaphore is released, so the woken
                // FirmwareWriteThread can read it. Holding lock stops SendFileCommand from
                // replacing otaThread at the same moment.
                synchronized (lock) {
                    if(otaThread != null) {
                        otaThread.lastStatus = status;
                        otaThread.ackSemaphore.release();
                    }
                }
            } else {
                characteristic.toString();
            }
        }
    }

    public final boolean sendCommandByte(byte command, ConnectionListener listener) {
        if(pendingCallback != null) {
            // a previous command is still waiting for its write result

            return false;
        }

        // Set before the write so it is in place when onCharacteristicWrite reports the result.
        // Every failure path below clears it again, so later commands are not refused.
        pendingCallback = listener;

        var service = (BluetoothGattService)null;

        synchronized (gattLock) {
            if(this.gatt != null) {
                service = this.gatt.getService(this.profile.getServiceUuid());
            }
        }

        var characteristic = (BluetoothGattCharacteristic)null;

        if(service != null) {
            characteristic = service.getCharacteristic(this.profile.getWriteUuid());
        }

        if(characteristic == null) {
            pendingCallback = null;
            return false;
        }

        // The default write type asks for a response, and that response is what triggers
        // onCharacteristicWrite and frees pendingCallback.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        byte[] value = new byte[1];
        value[0] = command;

        if(!characteristic.setValue(value)) {
            pendingCallback = null;
            return false;
        }

        boolean result = writeCharacteristic(characteristic);

        if(!result) {
            pendingCallback = null;
        }

        return result;
    }
}
