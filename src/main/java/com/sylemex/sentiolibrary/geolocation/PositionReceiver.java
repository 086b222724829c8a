package com.sylemex.sentiolibrary.geolocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationHost;

import geofencing.GeofenceManager;
import geofencing.LocationPermissions;
import androidx.compose.ui.platform.PositionRequestListener;
import geofencing.PositionRequest;

/**
 * Receives the location fixes of a PositionRequest (its PendingIntent's action is the request id).
 * A fix is passed to the request's listener when it is accurate enough (maxAccuracy) and far enough
 * from the last accepted one (minDistance); mock fixes only when the user allows them.
 */
public class PositionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationHost.EXTRA_LOCATION);
        if (location == null || intent.getAction() == null) {
            return;
        }
        int requestId;
        try {
            // The action carries the request id as digits; any other action belongs to no request
            // and is dropped.
            requestId = Integer.parseInt(intent.getAction());
        } catch (NumberFormatException e) {
            return;
        }
        GeofenceManager manager = GeofenceManager.getInstance(context);
        PositionRequest request;
        synchronized (manager.activeRequests) {
            // Read under the map's own monitor; code that changes activeRequests must hold the
            // same lock.
            request = manager.activeRequests.get(requestId);
        }
        if (request == null) {
            return;
        }
        if (location.isFromMockProvider() && !LocationPermissions.isMockLocationAllowed(context)) {
            return;
        }
        PositionRequestListener listener;
        // The check and the update of lastLocation happen under one lock, so two fixes cannot both
        // pass minDistance against the same last fix.
        synchronized (request) {
            if (!request.active || !request.isWithinAccuracy(location)) {
                return;
            }
            Location last = request.lastLocation;
            // Without minDistance, or before the first accepted fix, every accurate fix passes.
            if (request.minDistance != null && last != null && last.distanceTo(location) < request.minDistance) {
                return;
            }
            request.lastLocation = location;
            listener = request.listener;
        }
        // The listener runs outside the lock so a slow listener does not block other fixes.
        if (listener != null) {
            listener.onPosition(location);
        }
    }
}
