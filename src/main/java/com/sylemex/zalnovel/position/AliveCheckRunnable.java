/*
 * Timeout task posted by the watchdog job; when it runs, it records a missed ping (false), which
 * ends the check and notifies the callback.
 */
package com.sylemex.zalnovel.position;

import android.content.Context;

public final class AliveCheckRunnable implements Runnable {
    public final Context context;
    public final LocationAliveChecker.AliveCheckCallback callback;
    public AliveCheckRunnable(Context context, LocationAliveChecker.AliveCheckCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        LocationAliveChecker.recordPing(this.context, false, callback);
    }
}
