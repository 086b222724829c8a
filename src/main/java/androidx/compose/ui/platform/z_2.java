package androidx.compose.ui.platform;

import android.location.Location;

/**
 * Callback of a one-shot position fix (the shrinker put this app interface in this package; it is
 * not Compose code).
 */
public interface z_2 {
    /** The fix, or null when there is none. */
    void d0(Location location);
}
