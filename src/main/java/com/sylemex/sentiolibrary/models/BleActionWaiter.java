/*
 * Handles an API reply carrying an action_uid by racing a broadcast against a six-second timer.
 * LocalModeReceiver listens for a local broadcast whose action is that uid and cancels the timer
 * when it fires; if the timer wins, LocationCheckTask unregisters the receiver and decides from
 * the device location. Either path writes the outcome into the shared result array and notifies a
 * waiter on it.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import api.ZalnovelApiTask;

public final class BleActionWaiter extends ZalnovelApiTask {
    public final Device device;
    public final Context targetContext;
    public final int[] result;
    public final boolean useLocation;
    public final Schedule schedule;

    public BleActionWaiter(final Device device, final Context context, final Context targetContext, final int[] result, final boolean useLocation, final Schedule toast) {
        super(context);
        this.device = device;
        this.targetContext = targetContext;
        this.result = result;
        this.useLocation = useLocation;
        this.schedule = toast;
    }

    @Override
    public final void cacheLocationResponse(final String response) {
        final broadcast.BroadcastHelper broadcastHelper;
        final BroadcastReceiver receiver;
        // One timer per reply, shared with the receiver so it can cancel the pending check.
        final Timer timer = new Timer();
        broadcastHelper = broadcast.BroadcastHelper.getInstance(this.targetContext);
        receiver = new LocalModeReceiver(this, broadcastHelper, timer);
        try {
            broadcastHelper
                    .registerReceiver(receiver,
                            new IntentFilter((new JSONObject(response)).getString("action_uid")));
        } catch (final JSONException e1) {
            e1.printStackTrace();
        }
        // TimeUnit turns 6 s into 6000 ms; this is scheduled even when the JSON parse failed, so
        // the location check still runs after the delay.
        timer.schedule(new LocationCheckTask(this, broadcastHelper, (LocalModeReceiver) receiver),
                TimeUnit.SECONDS.toMillis(6L));
    }
}
