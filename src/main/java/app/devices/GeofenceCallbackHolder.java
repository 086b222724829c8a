/*
 * Ties a GeofenceListActivity to a GeofenceCallback, which is built with action code 2 and this
 * holder so it can reach the activity through it.
 */
package app.devices;

import com.sylemex.zalnovel.extra.GeofenceListActivity;

import handlers.GeofenceCallback;

public final class GeofenceCallbackHolder {

    public final GeofenceListActivity activity;
    public final GeofenceCallback callback;

    public GeofenceCallbackHolder(GeofenceListActivity activity) {
        this.activity = activity;
        this.callback = new GeofenceCallback(2, this);
    }
}
