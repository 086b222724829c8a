/*
 * Success callback for the mute request. It ignores the body, sets the shared flag to 1 and
 * notifies while holding its monitor, so Location.muteAlarm stops waiting.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.Response;

public final class MuteResponseListener implements Response.Listener {

    private final int[] waitLock;

    public MuteResponseListener(int[] waitLock) {
        this.waitLock = waitLock;
    }

    @Override
    public void onResponse(Object response) {
        synchronized (waitLock) {
            waitLock[0] = 1;
            waitLock.notify();
        }
    }
}
