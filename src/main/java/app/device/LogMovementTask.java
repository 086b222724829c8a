package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.bluetooth.scan.BluetoothHelpers;
import broadcast.BroadcastHelper;
import com.sylemex.sentiolibrary.models.BleOrderSession;

import java.util.concurrent.Semaphore;

/**
 * Main-looper half of logMovement. It registers a receiver that later fills status and releases
 * the semaphore, then sends the order.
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

        // The session's intent action is the action the result broadcast uses, so the receiver
        // hears only this order; it is registered before the order is sent, so a quick reply is
        // not missed.
        final BroadcastHelper bmInstance = BroadcastHelper.getInstance(context);
        IntentFilter intentFilter = new IntentFilter(session.intentAction);
        BroadcastReceiver receiver = new BleStatusReceiver(this, bmInstance);
        bmInstance.registerReceiver(receiver, intentFilter);
        device.sendBleOrder(session);
    }
}
