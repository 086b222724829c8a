/*
 * Error callback for the protect mute request. After the base ApiRequest error handling, it sets
 * the shared flag to 1 and notifies while holding its monitor, which wakes the thread waiting in
 * Location.muteAlarm.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.VolleyError;

import api.ApiRequest;

public final class MuteErrorListener extends ApiRequest {

    private final int[] waitLock;

    public MuteErrorListener(Context context, int[] waitLock) {
        super(context, "LOCATION_PROTECT_MUTE");
        this.waitLock = waitLock;
    }

    @Override
    public void onError(VolleyError volleyError) {
        super.onError(volleyError);
        synchronized (waitLock) {
            waitLock[0] = 1;
            waitLock.notify();
        }
    }
}
