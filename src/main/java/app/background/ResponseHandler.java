/*
 * Result listener for network requests and tasks: the method value picks the branch that handles a
 * response, and a failure only prints its stack trace.
 */
package app.background;

import com.google.android.gms.tasks.OnFailureListener;
import com.android.volley.Response;

import com.sylemex.zalnovel.NotificationManager;

/**
 * Listener for request results; failures only print their stack trace.
 */
public final class ResponseHandler implements Response.Listener, OnFailureListener {

    public final int method;

    public ResponseHandler(int method) {
        this.method = method;
    }

    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }

    @Override
    public final void onResponse(Object response) {
        // Both branches cast the response to String, so a response of any other type throws
        // ClassCastException here.
        switch (this.method) {
            case 0:
                String text = (String) response;
                String[] channelIds = NotificationManager.CHANNEL_IDS;
                break;

            default:
                String otherText = (String) response;
                break;
        }
    }
}
