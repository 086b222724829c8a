// Stand-in for Google Play services' LocationRequest: how often and how precisely location fixes
// are wanted. The stand-in fused location client (locationapi.FusedLocationClient) serves it from
// Android's own LocationManager: priority HIGH_ACCURACY uses the GPS provider, the others the
// network/passive providers. Field expirationTime is on the elapsed-realtime clock.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    public int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    public long interval = 3600000L;
    public long fastestInterval = 600000L;
    public float smallestDisplacement = 0.0f;
    /** Expiration time (elapsed realtime, ms); Long.MAX_VALUE means never. */
    public long expirationTime = Long.MAX_VALUE;

    /**
     * An unknown priority is stored as given in this stub, unlike Play services, which throws.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }
}
