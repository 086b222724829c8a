/*
 * Runs when the wait for a switcher action's finished broadcast times out. It removes the finished
 * receiver and then hands the status check, with the expected status and the shared lock array, to
 * a new background thread.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.TimerTask;

import broadcast.BroadcastHelper;

public final class SwitcherReceiverTimeoutTask extends TimerTask {

    // General
    public static final int ZERO = 0;
    public final int expectedStatus;
    // Managers
    public final Context context;
    public final BroadcastHelper broadcastManager;
    public final BroadcastReceiver receiver;
    // Lock
    public final int[] lock;
    public final SwitcherDevice device;

    public SwitcherReceiverTimeoutTask(SwitcherDevice device, BroadcastHelper broadcastManager, FinishedReceiver receiver, Context context, int[] lock, int expectedStatus) {
        this.device = device;
        this.broadcastManager = broadcastManager;
        this.receiver = receiver;
        this.context = context;
        this.lock = lock;
        this.expectedStatus = expectedStatus;
    }

    @Override
    public final void run() {
        // Try to unregister the receiver, it may already be unregistered
        try {
            // The receiver may already be unregistered. The resulting IllegalArgumentException is
            // ignored so that the status check still runs.
            broadcastManager.unregisterReceiver(this.receiver);
        } catch (IllegalArgumentException e) { }

        // Check the device status on a background thread
        StatusCheckTask mTask = new StatusCheckTask(this, context, lock, expectedStatus, 1);
        // Running the check on its own thread lets run return at once, so the timer's thread is
        // not held while the device is queried.
        Thread thread = new Thread(mTask);
        thread.start();
    }
}
