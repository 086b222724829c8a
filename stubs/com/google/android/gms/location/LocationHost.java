// Stand-in for the location services of the Google Play services host app (fused location,
// geofencing, activity recognition), which are not on these machines. What the app asks of them is
// served here:
// - location updates come from Android's own LocationManager (GPS for PRIORITY_HIGH_ACCURACY,
//   otherwise the network provider, the passive provider as a fallback) and are delivered to the
//   app's PendingIntent with the extras Play services uses (EXTRA_LOCATION, EXTRA_LOCATION_RESULT
//   as the list of fixes);
// - geofence enter/exit is computed from those fixes (distance to the centre against the radius)
//   and delivered to the app's PendingIntent (EXTRA_TRANSITION, EXTRA_GEOFENCE_IDS,
//   EXTRA_TRIGGERING_LOCATION); an initial ENTER is sent when a geofence is added while inside;
// - activity recognition has no sensors model here: a caller (a test) feeds transitions with
//   feedActivityTransitions, which delivers them to every registered transition PendingIntent
//   (EXTRA_ACTIVITY_TRANSITION_RESULT, a parcelled list of activityType, transitionType,
//   elapsedRealtimeNanos).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LocationHost {
    public static final String EXTRA_LOCATION = "com.google.android.location.LOCATION";
    public static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
    public static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";
    public static final String EXTRA_ERROR_CODE = "gms_error_code";
    public static final String EXTRA_ACTIVITY_TRANSITION_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    /** A circular geofence as the host keeps it. */
    public static final class Fence {
        public final String requestId;
        public final double latitude;
        public final double longitude;
        public final float radius;
        public final int transitionTypes;
        /** Elapsed-realtime expiry; Long.MAX_VALUE for none. */
        public final long expiresAt;
        public final PendingIntent pendingIntent;
        /** Whether the last fix was inside; null before the first fix. */
        public Boolean inside;

        public Fence(String requestId, double latitude, double longitude, float radius, int transitionTypes,
                     long expirationDuration, PendingIntent pendingIntent) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitionTypes = transitionTypes;
            this.expiresAt = expirationDuration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expirationDuration;
            this.pendingIntent = pendingIntent;
        }

        public boolean contains(Location fix) {
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, fix.getLatitude(), fix.getLongitude(), distance);
            return distance[0] <= radius;
        }
    }

    private static final class Subscription implements LocationListener {
        final Context context;
        final PendingIntent target;
        final LocationRequest request;

        Subscription(Context context, PendingIntent target, LocationRequest request) {
            this.context = context;
            this.target = target;
            this.request = request;
        }

        @Override
        public void onLocationChanged(Location location) {
            onFix(context, this, location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private static final Object lock = new Object();
    private static final Map<PendingIntent, Subscription> subscriptions = new HashMap<>();
    private static final List<Fence> fences = new ArrayList<>();
    private static Subscription geofenceWatch;
    private static final List<PendingIntent> transitionTargets = new ArrayList<>();
    private static final List<PendingIntent> activityTargets = new ArrayList<>();

    private LocationHost() {
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static String provider(LocationManager lm, int priority) {
        List<String> providers = lm.getAllProviders();
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (priority != LocationRequest.PRIORITY_NO_POWER && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            return LocationManager.PASSIVE_PROVIDER;
        }
        return providers.isEmpty() ? null : providers.get(0);
    }

    /** The most recent fix any provider has. */
    @SuppressLint("MissingPermission")
    public static Location getLastLocation(Context context) {
        LocationManager lm = manager(context);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String p : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException ignored) {
            }
        }
        return best;
    }

    /** requestLocationUpdates(request, pendingIntent): replaces an earlier request for the same intent. */
    @SuppressLint("MissingPermission")
    public static void requestLocationUpdates(Context context, LocationRequest request, PendingIntent target) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        removeLocationUpdates(app, target);
        LocationManager lm = manager(app);
        if (lm == null) {
            throw new IllegalStateException("No location service");
        }
        String provider = provider(lm, request.priority);
        if (provider == null) {
            throw new IllegalStateException("No location provider");
        }
        Subscription subscription = new Subscription(app, target, request);
        synchronized (lock) {
            subscriptions.put(target, subscription);
        }
        lm.requestLocationUpdates(provider, Math.max(0L, request.interval), request.smallestDisplacement, subscription, Looper.getMainLooper());
    }

    public static void removeLocationUpdates(Context context, PendingIntent target) {
        Subscription subscription;
        synchronized (lock) {
            subscription = subscriptions.remove(target);
        }
        if (subscription != null) {
            LocationManager lm = manager(subscription.context);
            if (lm != null) {
                lm.removeUpdates(subscription);
            }
        }
    }

    /** addGeofences: watches the fences with the network/passive provider and sends initial ENTERs. */
    @SuppressLint("MissingPermission")
    public static void addGeofences(Context context, List<Fence> added, int initialTrigger) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (lock) {
            for (Fence fence : added) {
                // A fence with the same id replaces the old one.
                for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                    if (it.next().requestId.equals(fence.requestId)) {
                        it.remove();
                    }
                }
                fences.add(fence);
            }
            if (geofenceWatch == null) {
                LocationRequest watch = new LocationRequest();
                watch.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(0L);
                geofenceWatch = new Subscription(app, null, watch);
                LocationManager lm = manager(app);
                String provider = lm != null ? provider(lm, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY) : null;
                if (provider != null) {
                    lm.requestLocationUpdates(provider, 0L, 0f, geofenceWatch, Looper.getMainLooper());
                }
            }
        }
        Location last = getLastLocation(app);
        if (last != null) {
            for (Fence fence : added) {
                boolean inside = fence.contains(last);
                fence.inside = inside;
                // Only the ENTER bit of initialTrigger is honoured here; Play services also sends
                // an initial EXIT for a fence added while outside when INITIAL_TRIGGER_EXIT (2) is
                // set, and this stub never sends DWELL (4) at all.
                if (inside && (initialTrigger & GEOFENCE_TRANSITION_ENTER) != 0 && (fence.transitionTypes & GEOFENCE_TRANSITION_ENTER) != 0) {
                    sendTransition(app, fence.pendingIntent, GEOFENCE_TRANSITION_ENTER, fence.requestId, last);
                }
            }
        }
    }

    /** removeGeofences(pendingIntent): every fence registered with that intent. */
    public static void removeGeofences(Context context, PendingIntent target) {
        synchronized (lock) {
            for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                if (it.next().pendingIntent.equals(target)) {
                    it.remove();
                }
            }
            stopWatchIfIdle();
        }
    }

    /** removeGeofences(requestIds). */
    public static void removeGeofences(Context context, List<String> requestIds) {
        synchronized (lock) {
            for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                if (requestIds.contains(it.next().requestId)) {
                    it.remove();
                }
            }
            stopWatchIfIdle();
        }
    }

    private static void stopWatchIfIdle() {
        if (fences.isEmpty() && geofenceWatch != null) {
            LocationManager lm = manager(geofenceWatch.context);
            if (lm != null) {
                lm.removeUpdates(geofenceWatch);
            }
            geofenceWatch = null;
        }
    }

    /** A fix from a provider: delivered to its subscription, then checked against every geofence. */
    static void onFix(Context context, Subscription from, Location fix) {
        if (from != null && from.target != null) {
            if (SystemClock.elapsedRealtime() > from.request.expirationTime) {
                removeLocationUpdates(context, from.target);
            } else {
                Intent extras = new Intent();
                extras.putExtra(EXTRA_LOCATION, fix);
                ArrayList<Location> fixes = new ArrayList<>();
                fixes.add(fix);
                // Play services puts a LocationResult parcelable under this key; this stub puts a
                // plain ArrayList of Location holding just the one fix.
                extras.putParcelableArrayListExtra(EXTRA_LOCATION_RESULT, fixes);
                send(context, from.target, extras);
            }
        }
        List<Fence> crossed = new ArrayList<>();
        List<Integer> transitions = new ArrayList<>();
        synchronized (lock) {
            long now = SystemClock.elapsedRealtime();
            for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                if (now > fence.expiresAt) {
                    it.remove();
                    continue;
                }
                boolean inside = fence.contains(fix);
                Boolean before = fence.inside;
                fence.inside = inside;
                if (before != null && before == inside) {
                    continue;
                }
                // A fence added with no last known fix gets ENTER on its first inside fix whatever
                // initialTrigger was, unlike Play services, which sends an ENTER for an
                // already-inside fence only with INITIAL_TRIGGER_ENTER.
                int transition = inside ? GEOFENCE_TRANSITION_ENTER : GEOFENCE_TRANSITION_EXIT;
                // The first fix after adding reports only an ENTER (the initial state).
                if (before == null && !inside) {
                    continue;
                }
                if ((fence.transitionTypes & transition) != 0) {
                    crossed.add(fence);
                    transitions.add(transition);
                }
            }
            stopWatchIfIdle();
        }
        for (int i = 0; i < crossed.size(); i++) {
            sendTransition(context, crossed.get(i).pendingIntent, transitions.get(i), crossed.get(i).requestId, fix);
        }
    }

    public static void sendTransition(Context context, PendingIntent target, int transition, String requestId, Location fix) {
        Intent extras = new Intent();
        extras.putExtra(EXTRA_TRANSITION, transition);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(requestId);
        extras.putStringArrayListExtra(EXTRA_GEOFENCE_IDS, ids);
        extras.putExtra(EXTRA_TRIGGERING_LOCATION, fix);
        send(context, target, extras);
    }

    private static void send(Context context, PendingIntent target, Intent extras) {
        try {
            target.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            removeLocationUpdates(context, target);
            removeGeofences(context, target);
        }
    }

    public static void requestActivityTransitionUpdates(PendingIntent target) {
        synchronized (lock) {
            if (!transitionTargets.contains(target)) {
                transitionTargets.add(target);
            }
        }
    }

    public static void removeActivityTransitionUpdates(PendingIntent target) {
        synchronized (lock) {
            transitionTargets.remove(target);
        }
    }

    /**
     * Intents registered here are kept but nothing ever sends to them, unlike Play services, which
     * delivers ActivityRecognitionResult updates to them.
     */
    public static void requestActivityUpdates(PendingIntent target) {
        synchronized (lock) {
            if (!activityTargets.contains(target)) {
                activityTargets.add(target);
            }
        }
    }

    public static void removeActivityUpdates(PendingIntent target) {
        synchronized (lock) {
            activityTargets.remove(target);
        }
    }

    /**
     * Feeds activity transitions (each {activityType, transitionType}, see DetectedActivity and
     * ActivityTransition) to every registered transition PendingIntent, stamped with the current
     * elapsed realtime. Returns how many intents were sent.
     */
    public static int feedActivityTransitions(Context context, int[][] transitions) {
        // The bytes are a plain parcel (count, then activityType, transitionType and nanos per
        // event), not the safe-parcel serialized ActivityTransitionResult Play services puts under
        // this extra.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(transitions.length);
        long now = SystemClock.elapsedRealtimeNanos();
        for (int[] t : transitions) {
            parcel.writeInt(t[0]);
            parcel.writeInt(t[1]);
            parcel.writeLong(now);
        }
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        List<PendingIntent> targets;
        synchronized (lock) {
            targets = new ArrayList<>(transitionTargets);
        }
        for (PendingIntent target : targets) {
            Intent extras = new Intent();
            extras.putExtra(EXTRA_ACTIVITY_TRANSITION_RESULT, bytes);
            send(context, target, extras);
        }
        return targets.size();
    }
}
