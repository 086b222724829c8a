/*
 * One named step of a Bluetooth connection sequence. Subclasses implement execute and may override
 * onConnectionState, which ignores state changes by default.
 */
package app.firmware;

import android.content.Context;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

public abstract class ConnectionStep {
    public BleConnection connection = null;
    public ConnectionStepListener listener = null;
    public String name = null;

    public abstract boolean execute(Context context);

    public ConnectionStep(String _name) {
        this.name = _name;
    }

    public void onConnectionState(Context context, ZalnovelBluetoothConnection.ConnectionState connectionState) {
    }
}
