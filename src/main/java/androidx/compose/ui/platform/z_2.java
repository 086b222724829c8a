package androidx.compose.ui.platform;

import android.location.Location;

import geofencing.PositionRequest;

/**
 * Told about a PositionRequest: d0 gets each accepted fix (or null when none could be had), c0 the
 * request whose duration ran out. (The shrinker put this app interface in this package; it is not
 * Compose code.)
 */
public interface z_2 {
    /**
     * Optional, so a listener that ignores expired requests need not override it.
     */
    default void c0(PositionRequest request) {
    }

    void d0(Location location);
}
