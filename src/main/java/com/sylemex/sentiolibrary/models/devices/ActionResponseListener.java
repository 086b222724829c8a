/*
 * Handles a successful reply to an action request by waiting for a follow-up broadcast instead of
 * treating the reply as the result. It registers a LogReceiver for an intent action named by the
 * reply's action_uid and schedules a TimeoutTask on a Timer. Both share this listener and the
 * results array that GowayLock.actionViaApi waits on.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.IntentFilter;

import broadcast.BroadcastHelper;

import com.android.volley.Response;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionResponseListener implements Response.Listener {

    public final int[] results;
    public final int action;
    public final BroadcastHelper broadcastManager;
    public final GowayLock owner;

    public ActionResponseListener(GowayLock owner, BroadcastHelper broadcastManager, int[] results, int action) {
        this.owner = owner;
        this.broadcastManager = broadcastManager;
        this.results = results;
        this.action = action;
    }

    @Override
    public void onResponse(Object response) {

        JSONObject value = (JSONObject) response;

        final Timer timer = new Timer();

        try {

            LogReceiver logReceiver = new LogReceiver(this, timer);

            // The timeout is 6 seconds when the owner's communicationMethod is 2 and 3 seconds
            // otherwise.
            timer.schedule(new TimeoutTask(this, logReceiver),
                    TimeUnit.SECONDS.toMillis((owner.communicationMethod == 2) ? 6 : 3));

            broadcastManager.registerReceiver(logReceiver,
                    new IntentFilter(value.getString("action_uid")));
        } catch (JSONException exception) {

            exception.printStackTrace();
            // A reply without action_uid stores the failure code 999 and wakes the thread waiting
            // on the array.
            synchronized (results) {
                results[0] = 999;
                results.notify();
            }
        }
    }
}
