/*
 * Volley listener for the register-action reply: it reads action_uid from the JSON and registers a
 * ScanTimeoutReceiver with LocalBroadcastManager using that uid as the intent action, so a later
 * local broadcast for that action reaches it. The timer and results fields are not read here; the
 * receiver gets this listener as its owner.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.Response;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterActionListener implements Response.Listener {
    public final Context context;
    public final Timer timer;
    public final int[] results;

    public RegisterActionListener(final Context context, final Timer timer, final int[] results) {
        this.context = context;
        this.timer = timer;
        this.results = results;
    }

    @Override
    public final void onResponse(Object response) {
        final JSONObject jsonObject = (JSONObject) response;

        try {
            final LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(this.context);
            final BroadcastReceiver receiver = new ScanTimeoutReceiver(this, broadcastHelper);
            broadcastHelper.registerReceiver(
                    receiver,
                    new IntentFilter(jsonObject.getString("action_uid")));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
