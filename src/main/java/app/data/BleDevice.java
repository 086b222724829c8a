/*
 * Creates a command session with its own id and, when hosted by a Bluetooth activity, binds it to
 * that activity's service. withCredentials returns this session so calls can be chained.
 */
package app.data;

import android.content.Context;

import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;

import app.bluetooth.BluetoothApi;

public class BleDevice extends BleCommandSession {
    public BleDevice(Context context) {
        super(context, nextSessionId());

        // Any other context leaves the gatt unset until setGatt is called.
        if (context instanceof BluetoothBaseActivity) {
            setGatt(((BluetoothBaseActivity) context).getmBluetoothLeService());
        }
    }

    // Session ids come from a counter shared by all sessions, written in hex.
    private static String nextSessionId() {
        // The lock stops two sessions built at once from reading the same counter value.
        // Post-increment means a counter of 26 yields "1a" and leaves 27.
        synchronized (BleCommandSession.idLock) {
            return Long.toString(BleCommandSession.idCounter++, 16);
        }
    }

    @Override
	public final void setGatt(BluetoothApi gatt) {
		this.gatt = gatt;
	}

	@Override
    public final BleCommandSession withCredentials(BeaconDevice info) {
        super.withCredentials(info);
		return this;
	}
}
