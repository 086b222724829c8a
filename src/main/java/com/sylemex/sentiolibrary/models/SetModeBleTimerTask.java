/*
 * Timer task carrying a device, context, mode and result array; when it fires it starts
 * SetModeBleRunnable on a new thread, so the BLE call does not hold the timer's thread.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import java.util.TimerTask;

public final class SetModeBleTimerTask extends TimerTask {
    public final Device device;
    public final Context context;
    public final int mode;
    public final int[] result;

    public SetModeBleTimerTask(final Device device, final Context context, final int mode, final int[] result) {
        this.device = device;
        this.context = context;
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void run() {
        (new Thread(new SetModeBleRunnable(this))).start();
    }
}
