/*
 * Timer callback that ends an action wait: it unregisters the wait receiver, then starts a mode-0
 * StatusCheckTask, which reloads the device and writes 30 or 999 into the shared result.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.TimerTask;

import broadcast.BroadcastHelper;

public final class StatusPollTask extends TimerTask {
    public final DoubleSwitcher device;
    public final BroadcastHelper bleManager;
    public final BroadcastReceiver receiver;
    public final Context context;
    public final int[] result;
    public final int expectedStatus;

    public StatusPollTask(DoubleSwitcher device, BroadcastHelper bleManager, ActionWaitReceiver receiver, Context context, int[] result, int expectedStatus) {
        this.device = device;
        this.bleManager = bleManager;
        this.receiver = receiver;
        this.context = context;
        this.result = result;
        this.expectedStatus = expectedStatus;
    }

    @Override
    public void run() {
        try {
            // Unregister failures are ignored, so a receiver that is already gone does not stop
            // the status check.
            bleManager.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
        }
        StatusCheckTask task = new StatusCheckTask(this, context, result, expectedStatus, 0);
        // A new thread keeps the check's wait of up to three seconds off the thread that fired
        // this task.
        new Thread(task).start();
    }
}
