/*
 * Receiver that ends an action-UID exchange on timeout. It unregisters itself, cancels the timer,
 * sets command.results[0] to 30 and releases command.semaphore. Semaphore release happens-before a
 * successful acquire, so the acquiring thread sees the 30.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

public final class TimeoutReceiver extends BroadcastReceiver {

    public final ActionUidResponseListener command;
    public final Timer timer;

    public TimeoutReceiver(ActionUidResponseListener actionListener, Timer timer) {
        this.command = actionListener;
        this.timer = timer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        command.broadcastManager.unregisterReceiver(this);
        timer.cancel();
        command.results[0] = 30;
        command.semaphore.release();
    }
}
