/*
 * Receiver for the action_uid broadcast that BleActionWaiter registers; on arrival it stops
 * listening, cancels the six-second location check, marks the device local, caches it and reports
 * 30 through the shared result array.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

public final class LocalModeReceiver extends BroadcastReceiver {
    public final BleActionWaiter owner;
    public final broadcast.BroadcastHelper broadcastHelper;
    public final Timer timer;

    public LocalModeReceiver(final BleActionWaiter owner, final broadcast.BroadcastHelper broadcastHelper, final Timer timer) {
        this.owner = owner;
        this.broadcastHelper = broadcastHelper;
        this.timer = timer;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Unregistering first and cancelling the timer drops the pending LocationCheckTask if it
        // has not started yet.
        this.broadcastHelper.unregisterReceiver(this);
        this.timer.cancel();
        this.owner.device.isLocal = true;
        this.owner.device.cache(context);
        synchronized (this.owner.result) {
            this.owner.result[0] = 30;
            this.owner.result.notify();
        }
    }
}
