// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApi (shrunk name GoogleApi):
// the base of the Play services clients (fused location, geofencing, activity recognition). Field h
// is its connection to the host (apiclient.ApiClientWrapper), through which calls are enqueued.
package com.google.android.gms.common.api;

import android.content.Context;

import apiclient.ApiClientWrapper;

public class GoogleApi {
    public final Context context;
    public final ApiClientWrapper apiClient;

    public GoogleApi(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiClient = new ApiClientWrapper(this.context);
    }
}
