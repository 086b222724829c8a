/*
 * Waits for a broadcast reporting that the presenter's device reached status 1. It then cancels
 * the timeout timer, unregisters itself and hands Pair(0, null) to the thread waiting on results.
 * Broadcasts for other uids or statuses are ignored, and a missing status counts as 0.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.Timer;

import broadcast.BroadcastHelper;

public final class TimeoutReceiver extends BroadcastReceiver {

    public final BrainConnectionPresenter owner;
    public final Timer timer;
    public final BroadcastHelper registry;
    public final Pair[] results;

    public TimeoutReceiver(BrainConnectionPresenter owner, Timer timer, BroadcastHelper registry, Pair[] results) {
        this.owner = owner;
        this.timer = timer;
        this.registry = registry;
        this.results = results;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String uid = intent.getStringExtra("uid");
        // equals is called on the device's uid, so a broadcast without a uid extra simply fails
        // the match.
        if (owner.device.uid.equals(uid) && intent.getIntExtra("status", 0) == 1) {
            timer.cancel();
            registry.unregister(this);

            // The slot is set and notify is called under the array's lock, which wakes a thread
            // waiting on results.
            synchronized (results) {
                results[0] = new Pair<>(0, null);
                results.notify();
            }
        }
    }
}
