/*
 * A timer task that, when it fires, drops the wait receiver and passes the wait to a
 * DeviceInfoWaiter on a new thread, with the same context, result array and status.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.TimerTask;

import broadcast.BroadcastHelper;

public final class ReceiverTimeoutTask extends TimerTask {

	public final PlugDevice owner;
	public final BroadcastHelper broadcaster;
	public final BroadcastReceiver receiver;
	public final Context context;
	public final int[] result;
	public final int status;

	public ReceiverTimeoutTask(PlugDevice owner, BroadcastHelper broadcaster, WaitSignalReceiver receiver, Context context, int[] result, int status) {
		this.owner = owner;
		this.broadcaster = broadcaster;
		this.receiver = receiver;
		this.context = context;
		this.result = result;
		this.status = status;
	}

	@Override
	public final void run() {
		try {
			broadcaster.unregisterReceiver(receiver);
		}
		catch (IllegalArgumentException e) {
			// Receiver was not registered anymore
		}
		// A new thread keeps the timer thread free; the waiter also receives this task.
		new Thread(new DeviceInfoWaiter(this, context, result, status)).start();
	}

}
