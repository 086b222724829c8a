package app.reservations.tasks;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;

/**
 * Holds the location passed to the screen through its "location" intent extra.
 */
public final class ReservationLocationState {

    public final ReservationLocationHost activity;
    public final ReservationConfigService holder;
    public final Location location;

    public ReservationLocationState(ReservationLocationHost host) {
        activity = host;
        holder = new ReservationConfigService();
        // The host must be a ZalnovelActivity. When the extra is absent, location is null.
        location = (Location) ((ZalnovelActivity)host).getIntent().getParcelableExtra("location");
    }

}
