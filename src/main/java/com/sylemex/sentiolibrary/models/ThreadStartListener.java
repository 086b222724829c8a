/*
 * Volley listener for a String reply that ignores the body and starts a new thread running a
 * DeviceRemovalTask. The task is given this listener, which exposes device, context and the shared
 * results array.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.Response;

public final class ThreadStartListener implements Response.Listener {
    public final Device device;
    public final Context context;
    public final int[] results;

    public ThreadStartListener(Context context, Device device, int[] results) {
        this.device = device;
        this.context = context;
        this.results = results;
    }
    @Override
    public final void onResponse(Object response) {
        String resp = (String) response;
        new Thread(new DeviceRemovalTask(this)).start();
    }
}
