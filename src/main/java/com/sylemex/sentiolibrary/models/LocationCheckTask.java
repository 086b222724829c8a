/*
 * Timer task that fires when BleActionWaiter's six-second wait ends without LocalModeReceiver
 * having cancelled it.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;

import java.util.TimerTask;

public final class LocationCheckTask extends TimerTask {
    public final BleActionWaiter owner;
    public final broadcast.BroadcastHelper broadcastHelper;
    public final BroadcastReceiver receiver;

    public LocationCheckTask(final BleActionWaiter owner, final broadcast.BroadcastHelper broadcastHelper, final LocalModeReceiver receiver) {
        this.owner = owner;
        this.broadcastHelper = broadcastHelper;
        this.receiver = receiver;
    }

    /**
     * Runs on the Timer's thread, so the location check and any BLE schedule write are moved to a
     * new thread instead of blocking that timer.
     */
    @Override
    public final void run() {
        // No broadcast arrived in time: stop listening and decide from the location.
        this.broadcastHelper.unregisterReceiver(this.receiver);
        (new Thread(new LocationCheckRunnable(this))).start();
    }
}
