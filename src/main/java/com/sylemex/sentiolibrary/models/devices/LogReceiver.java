/*
 * Handles the one log broadcast for a pending device action and writes the outcome into the shared
 * results array, then wakes the thread waiting on that array. It shares its lock with TimeoutTask,
 * which writes 999 if the timer fires first, and each of the two unregisters the receiver.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

public final class LogReceiver extends BroadcastReceiver {

    public final Timer timer;
    public final ActionResponseListener lock;

    public LogReceiver(
            ActionResponseListener lock,
            Timer timer) {
        this.lock = lock;
        this.timer = timer;
    }

    @Override
    public final void onReceive(
            Context context,
            Intent intent) {
        // Unregisters first so later broadcasts skip this receiver, and cancels the timer so the
        // timeout task is not started afterwards.
        lock.broadcastManager
            .unregisterReceiver(this);
        timer.cancel();
        LogEntry logEntry = new LogEntry(intent);
        synchronized (lock.results) {
            // Only an error log with an unexpected status is passed on; anything else reports 30
            if (logEntry.logType == LogEntry.LogType.LOG_ERROR) {
                // For example, if action is 5 and the error status is 7, results[0] becomes 7.
                // results[1] is written only when a raw battery value is present and otherwise
                // keeps its old value.
                int status = (Integer) logEntry.status;
                if (status != lock.action) {
                    lock.results[0] = (Integer) logEntry.status;
                    if (logEntry.batteryRawValue != null) {
                        lock.results[1] = logEntry.batteryRawValue;
                    }
                } else {
                    lock.results[0] = 30;
                }
            } else {
                lock.results[0] = 30;
            }
            lock.results
                .notify();
        }
    }
}
