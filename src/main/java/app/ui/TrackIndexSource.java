package app.ui;

import com.sylemex.zalnovel.legacy.HLSPlayerActivity;

/**
 * Supplies a fixed set of four track indices; the held activity is not read by any method here.
 */
public final class TrackIndexSource implements player.ReservationConfigHost.TrackIndexProvider {

    public final HLSPlayerActivity playerActivity;

    public TrackIndexSource(HLSPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public int[] trackIndices() {
        return new int[]{0, 1, 2, 3};
    }
}
