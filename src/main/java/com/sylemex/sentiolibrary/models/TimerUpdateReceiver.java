/*
 * Receiver that applies the pending timer value when its broadcast arrives. It unregisters itself,
 * cancels the timer, sets the device's timer and caches it, then stores 30 in command.results[0]
 * and notifies the waiting thread.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;

public final class TimerUpdateReceiver extends BroadcastReceiver {

    public final ActionUidListener command;
    public final LocalBroadcastManager broadcastManager;
    public final Timer timer;

    public TimerUpdateReceiver(ActionUidListener actionListener, LocalBroadcastManager broadcastHelper, Timer timer) {
        command = actionListener;
        broadcastManager = broadcastHelper;
        this.timer = timer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        broadcastManager.unregisterReceiver(this);
        // Cancelling stops any TimerTask still scheduled on this timer, such as an
        // IndexedWriteTask, from running after this result.
        timer.cancel();
        // The value is cached locally only; unlike IndexedWriteTask's success path, no apiUpdate
        // is sent here.
        command.device.timer = command.timerValue;
        command.device.cache(context);
        synchronized (command.results) {
            command.results[0] = 30;
            command.results.notify();
        }
    }
}
