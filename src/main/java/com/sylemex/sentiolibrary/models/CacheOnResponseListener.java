/*
 * Volley success listener that ignores the response body and writes the given Location to the
 * local database through its cache method, using the stored Context.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.Response;
import android.content.Context;

public final class CacheOnResponseListener implements Response.Listener {

    private final Location location;
    private final Context context;

    public CacheOnResponseListener(Context context, Location location) {
        this.location = location;
        this.context = context;
    }

    @Override
    public void onResponse(Object response) {
        location.cache(context);
    }
}
