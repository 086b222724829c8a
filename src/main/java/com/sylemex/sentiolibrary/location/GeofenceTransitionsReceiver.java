package com.sylemex.sentiolibrary.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.background.TaskRunner;
import geofence.GeofenceManager;
import geofencing.GeofenceEvent;

/**
 * Receives the geofence transitions of the PendingIntent geofencing.GeofenceRequest registers and
 * hands each event to the geofence handling (TaskRunner's geofence-event case) on a worker thread.
 */
public class GeofenceTransitionsReceiver extends BroadcastReceiver {
    /** TaskRunner kind of the geofence-event case (its default branch). */
    public static final int GEOFENCE_EVENT = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceEvent event = GeofenceEvent.fromIntent(intent);
        // An errored or unreadable intent carries no transition to hand on.
        if (event == null || event.hasError()) {
            return;
        }
        GeofenceManager manager = GeofenceManager.getInstance(context);
        // goAsync keeps the broadcast alive after onReceive returns; finish() in finally releases
        // it even when the task throws.
        final PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                new TaskRunner(GEOFENCE_EVENT, manager, event).run();
            } finally {
                pending.finish();
            }
        }).start();
    }
}
