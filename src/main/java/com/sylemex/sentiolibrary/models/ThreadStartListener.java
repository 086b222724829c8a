package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.Response;

/**
 * On a successful response, starts DeviceRemovalTask on a new thread so the removal work runs off
 * the callback thread.
 */
public final class ThreadStartListener implements Response.Listener {
    public final Device host;
    public final Context context;
    public final int[] statusResult;

    public ThreadStartListener(Context context, Device host, int[] statusResult) {
        this.host = host;
        this.context = context;
        this.statusResult = statusResult;
    }
    @Override
    public final void onResponse(Object response) {
        String resp = (String) response;
        new Thread(new DeviceRemovalTask(this)).start();
    }
}
