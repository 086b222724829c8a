/*
 * Describes one location-update subscription: its LocationRequest, the pending intent that
 * delivers fixes to PositionReceiver, and state that GeofenceManager and TimeoutTask change while
 * locking this object. setDuration sets an expiry on the request, and isWithinAccuracy filters
 * fixes by maxAccuracy.
 */
package geofencing;

import androidx.compose.ui.platform.PositionRequestListener;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;


import com.sylemex.sentiolibrary.geolocation.PositionReceiver;
import com.google.android.gms.location.LocationRequest;

public final class PositionRequest {
    /**
     * Shared counter; the class lock below gives each request a distinct requestId.
     */
    public static int nextId;

    public final Context context;

    public final PendingIntent pendingIntent;
    public final int priority;
    public final int requestId;

    /**
     * GeofenceManager cancels this task on its handler when updates stop before the timeout fires.
     */
    public final TimeoutTask timeoutTask = new TimeoutTask(this);

    public final LocationRequest locationRequest;

    public PositionRequestListener listener;
    /**
     * Set to false when a removal succeeds; TimeoutTask sets timedOut, which tells the stop path
     * not to cancel the timeout.
     */
    public boolean active;
    public boolean timedOut;

    /**
     * Null means no limit; isWithinAccuracy accepts every fix when maxAccuracy is null.
     */
    public Float minDistance;
    public Float maxAccuracy;
    public Long duration;
    public Location lastLocation;

    /** Zone radii (m) a high-accuracy check uses to decide exit and enter, and the fix that started it. */
    public Float exitRadius;
    public Float enterRadius;
    public Location lastTrigger;

    public PositionRequest(Context context, int priority, LocationRequest locationRequest) {
        int id;
        synchronized (PositionRequest.class) {
            id = nextId++;
        }
        this.requestId = id;

        this.context = context;
        this.priority = priority;
        this.locationRequest = locationRequest;

        Intent intent = new Intent(context, PositionReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the request id as the action makes each request's Intent distinct, so requests
        // sharing request code 0 still get separate pending intents.
        intent.setAction(Integer.toString(this.requestId));
        this.pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 167772160);

        this.listener = null;
        this.active = false;
        this.timedOut = false;

        this.minDistance = null;
        this.maxAccuracy = null;
        this.duration = null;

        this.lastLocation = null;
    }

    public final void setDuration(Long duration) {
        LocationRequest locationRequest = this.locationRequest;
        if(locationRequest != null) {
            // expiration time measured from now, clamped to the valid range
            long durationMillis = duration;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Expiry is relative to elapsedRealtime: with 1000 ms since boot, a duration of 5000
            // gives 6000. A duration that would overflow is capped at Long.MAX_VALUE, and a
            // negative result, such as -2000 at 1000, is clamped to 0.
            if (durationMillis > Long.MAX_VALUE - elapsedRealtime) {
                locationRequest.expirationTime = Long.MAX_VALUE;
            } else {
                locationRequest.expirationTime = durationMillis + elapsedRealtime;
            }
            if (locationRequest.expirationTime < 0L) {
                locationRequest.expirationTime = 0L;
            }
        }

        this.duration = duration;
    }

    /**
     * A fix is rejected when it has no accuracy or its accuracy is larger than maxAccuracy: with a
     * limit of 20 m, 20 passes and 25 fails.
     */
    public final boolean isWithinAccuracy(Location location) {
        if(this.maxAccuracy == null) {
            return true;
        }

        if(!location.hasAccuracy()) {
            return false;
        }

        if(location.getAccuracy() > this.maxAccuracy) {
            return false;
        }

        return true;
    }
}
