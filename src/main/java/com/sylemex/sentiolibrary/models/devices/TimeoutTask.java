/*
 * Timer task paired with LogReceiver. When it fires, it unregisters the receiver, writes 999 into
 * results[0] under the shared lock and wakes the waiting thread, so a missing log ends the wait as
 * a timeout.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.BroadcastReceiver;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {

    public final BroadcastReceiver receiver;
    public final ActionResponseListener lock;

    public TimeoutTask(
            ActionResponseListener lock,
            LogReceiver receiver) {
        this.lock = lock;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        lock.broadcastManager
            .unregisterReceiver(receiver);
        synchronized (lock.results) {
            lock.results[0] = 999;
            lock.results
                .notify();
        }
    }

}
