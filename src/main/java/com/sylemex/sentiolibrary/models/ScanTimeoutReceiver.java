/*
 * Receiver for a register step's timeout broadcast. It unregisters itself, cancels the listener's
 * Timer, stores 30 in command.results[0] and wakes the thread waiting on that array.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ScanTimeoutReceiver extends BroadcastReceiver {

    public final RegisterActionListener command;
    public final LocalBroadcastManager broadcastManager;

    public ScanTimeoutReceiver(RegisterActionListener actionListener, LocalBroadcastManager broadcastHelper) {
        command = actionListener;
        broadcastManager = broadcastHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        broadcastManager.unregisterReceiver(this);
        // Cancels the timer so its pending tasks do not run after this result is set.
        command.timer.cancel();
        synchronized (command.results) {
            // Writes and notifies under the array's monitor, so the waiter reads 30 after wait()
            // returns.
            command.results[0] = 30;
            command.results.notify();
        }
    }
}
