/*
 * Sends a configure order for a GowayLock through GPIOrderManager, turning four booleans into 1 or
 * 0 flags. Exceptions from the manager propagate to the caller.
 */
package app.callbacks;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

public final class LockCommandSender {
    public final void sendLockCommand(
            final ZalnovelActivity context,
            final GowayLock device,
            boolean connected,
            boolean locking,
            boolean locked,
            boolean lock_link)
            throws GPIOrderManager.UnknownErrorException, BluetoothManager.BluetoothInitializationException {
        // Fixed values 1, 0, 1 and 2253 go with every call, and device.opening is passed straight
        // through. The argument order after it is: 1, lock_link, 0, connected, locking, locked, 1,
        // 2253.
        GPIOrderManager.getInstance(context).configure(
                device, device.opening,
                1,
                lock_link ? 1 : 0,
                0,
                connected ? 1 : 0,
                locking ? 1 : 0,
                locked ? 1 : 0,
                1,
                2253);
    }
}
