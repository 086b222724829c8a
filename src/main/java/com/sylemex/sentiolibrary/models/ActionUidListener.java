/*
 * Handles a JSON reply by listening for a local broadcast whose action is the reply's "action_uid"
 * and scheduling a delayed task on a new Timer. The TimerUpdateReceiver gets this listener, the
 * broadcast manager and the timer, and the IndexedWriteTask gets this listener and the manager.
 * Both therefore reach the device, timer value and shared results array through this object's
 * public fields.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.content.IntentFilter;

import broadcast.BroadcastHelper;
import com.android.volley.Response;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionUidListener implements Response.Listener {
    public final Device device;
    public final Context context;
    public final int timerValue;
    public final int[] results;
    public ActionUidListener(Device device, Context context, int timerValue, int[] results) {
        this.device = device;
        this.context = context;
        this.timerValue = timerValue;
        this.results = results;
    }
    @Override
    public final void onResponse(Object response) {
        JSONObject resp = (JSONObject) response;
        try {
            Timer timer = new Timer();
            androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastHelper = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
            final TimerUpdateReceiver receiver = new TimerUpdateReceiver(this, broadcastHelper, timer);
            // A reply without "action_uid" throws JSONException here, so nothing is registered or
            // scheduled and the exception is only logged.
            broadcastHelper.registerReceiver(receiver, new IntentFilter(resp.getString("action_uid")));
            // The delay is 3 seconds when device.communicationMethod is 1 and 6 seconds otherwise,
            // for example 6000 ms for method 2.
            timer.schedule(new IndexedWriteTask(this, broadcastHelper), TimeUnit.SECONDS.toMillis(device.communicationMethod == 1 ? 3 : 6));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
