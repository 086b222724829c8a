/*
 * Receives the position service's alive answer while a watchdog check runs, and records a received
 * ping, which ends the check and notifies the callback.
 */
package com.sylemex.zalnovel.position;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AliveCheckReceiver extends BroadcastReceiver {

    public final LocationAliveChecker.AliveCheckCallback callback;

    public AliveCheckReceiver(LocationAliveChecker.AliveCheckCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationAliveChecker.recordPing(context, true, callback);
    }
}
