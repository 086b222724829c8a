package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On a server reply, registers a receiver on the action_uid named in the reply, using that value
 * as the intent action.
 */
public final class RegisterActionListener implements e4.l_2.b_2 {
    public final Context context;
    public final Timer timer;
    public final int[] result;

    public RegisterActionListener(final Context context, final Timer timer, final int[] result) {
        this.context = context;
        this.timer = timer;
        this.result = result;
    }

    @Override
    public final void onResponse(Object response) {
        final JSONObject jsonObject = (JSONObject) response;

        try {
            final o3.a_2 broadcastHelper = o3.a_2.b(this.context);
            // Receiver gets this listener and the helper so it can unregister itself.
            final BroadcastReceiver receiver = new ScanTimeoutReceiver(this, broadcastHelper);
            broadcastHelper.c(
                    receiver,
                    new IntentFilter(jsonObject.getString("action_uid")));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
