package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.bluetooth.scan.BluetoothHelpers;
import broadcast.BroadcastHelper;
import com.sylemex.sentiolibrary.models.BleOrderSession;

import java.util.concurrent.Semaphore;

/**
 * Main-looper half of logMovement. It sends the order and registers a receiver that later fills
 * status and releases the semaphore.
 */
public final class LogMovementTask implements Runnable {
    public final MovementDevice device;
    public final Context context;
    public final int[] status;
    public final Semaphore semaphore;

    public LogMovementTask(MovementDevice device, Context context, int[] status, Semaphore semaphore) {
        this.device = device;
        this.context = context;
        this.status = status;
        this.semaphore = semaphore;
    }

    @Override
    public void run() {
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = -29;
        session.data = BluetoothHelpers.encodeIntBytes(4, 0x24);

        // The filter returned by sendBleOrder is the action the result broadcast uses, so the
        // receiver hears only this order.
        String filter = device.sendBleOrder(session);
        final BroadcastHelper bmInstance = BroadcastHelper.getInstance(context);
        IntentFilter intentFilter = new IntentFilter(filter);
        BroadcastReceiver receiver = new BleStatusReceiver(this, bmInstance);
        bmInstance.registerReceiver(receiver, intentFilter);
    }
}
