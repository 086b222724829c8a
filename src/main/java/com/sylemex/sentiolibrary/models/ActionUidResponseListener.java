/*
 * On a JSON reply, registers a TimeoutReceiver on the given BroadcastHelper under the reply's
 * "action_uid" and schedules a TimeoutTask three seconds later on a new Timer. The receiver holds
 * this listener and the timer, and the task holds this listener and the receiver. Device, results,
 * semaphore and context therefore reach both through this object's public fields.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;
import android.content.IntentFilter;

import broadcast.BroadcastHelper;
import com.android.volley.Response;

import java.util.Timer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionUidResponseListener implements Response.Listener {
    public final Device device;
    public final int[] results;
    public final Semaphore semaphore;
    public final Context context;
    public final BroadcastHelper broadcastManager;

    public ActionUidResponseListener(Device device, BroadcastHelper broadcastManager, int[] results, Semaphore semaphore, Context context) {
        this.device = device;
        this.broadcastManager = broadcastManager;
        this.results = results;
        this.semaphore = semaphore;
        this.context = context;
    }
    @Override
    public final void onResponse(Object response) {
        JSONObject resp = (JSONObject) response;
        try {
            Timer timer = new Timer();
            final TimeoutReceiver receiver = new TimeoutReceiver(this, timer);
            // A reply missing "action_uid" throws before registration, so the timer is never
            // scheduled.
            broadcastManager.registerReceiver(receiver, new IntentFilter(resp.getString("action_uid")));
            timer.schedule(new TimeoutTask(this, receiver), TimeUnit.SECONDS.toMillis(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
