package app.requests;

import android.content.Context;

import app.bluetooth.BluetoothApi;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BleCommandSession;

/**
 * The process-wide BluetoothManager: how every screen and manager reaches the GATT service.
 * Built on first use (this binds the service and waits for it, so the first call must not run on
 * the main thread); gatt is the bound service, the one the order sessions write through.
 */
public final class BluetoothSingleton extends BluetoothManager {
    public final BluetoothApi gatt;

    public BluetoothSingleton(Context context) throws BluetoothInitializationException {
        super(context);
        // gatt aliases the service field the superclass constructor sets, so it can only be read
        // after super(context) returns.
        this.gatt = this.service;
    }

    /** A failed order: its connection is closed and its listeners and receiver released. */
    public final void handleError(BleCommandSession session) {
        finishOrder(session);
    }

    public static BluetoothSingleton getInstance(Context context) throws BluetoothInitializationException {
        // Holding BluetoothManager.lock makes the check and the assignment of the shared instance
        // one step for every caller using that lock.
        synchronized (BluetoothManager.lock) {
            // A plain BluetoothManager in the shared slot is replaced, so the cast below always
            // holds. An existing BluetoothSingleton is reused.
            if (!(BluetoothManager.instance instanceof BluetoothSingleton)) {
                BluetoothManager.instance = new BluetoothSingleton(context);
            }
            return (BluetoothSingleton) BluetoothManager.instance;
        }
    }
}
