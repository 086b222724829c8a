/*
 * Final OTA step, which writes command byte 0x04 to ask the device to disconnect and counts the
 * link reaching END as success.
 */
package ota.ble;

import android.content.Context;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

import app.callbacks.CallbackListener;

import ble.BleTransferCallback;

public final class DisconnectCommand extends OtaProfile.OtaCommand {
    public DisconnectCommand() {
        super("REQUEST_DISCONNECT", (byte)0x04);
    }

    @Override
    public final boolean sendCommand() {
        return ((OtaBluetoothConnection)connection).sendCommandByte(commandCode, new BleTransferCallback());
    }

    @Override
    public final void onConnectionState(Context context, ZalnovelBluetoothConnection.ConnectionState state) {
        // This replaces the inherited handler, so MTU_SET no longer resends the command, and END
        // passes 1 instead of 2.
        if(state== ZalnovelBluetoothConnection.ConnectionState.END) {
            ((CallbackListener)listener).advanceOtaStep(1);
        }
    }
}
