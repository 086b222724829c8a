package geofencing;

import android.location.Location;

/**
 * Told about a PositionRequest: d0 gets each accepted fix (or null when none could be had), c0 the
 * request whose duration ran out.
 */
public interface PositionListener {
    default void c0(PositionRequest request) {
    }

    void d0(Location location);
}
