package androidx.compose.ui.platform;

import android.location.Location;

import geofencing.PositionRequest;

/**
 * Told about a PositionRequest: onPosition gets each accepted fix (or null when none could be
 * had), onRequestExpired the request whose duration ran out. (The shrinker put this app
 * interface in this package; it is not Compose code.)
 */
public interface PositionRequestListener {
    /**
     * Does nothing by default, so a listener that only wants fixes overrides onPosition alone.
     */
    default void onRequestExpired(PositionRequest request) {
    }

    /**
     * Implementations must accept a null location.
     */
    void onPosition(Location location);
}
