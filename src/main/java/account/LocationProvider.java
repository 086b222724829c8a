package account;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Location;

/**
 * LocationProvider class
 * Holds the current location and an invitation fetcher
 */
public final class LocationProvider {
    public final InvitationFetcher invitationManager;
    public final UserActionCallbacks callbacks;
    public final UserActionCallbacks activity;
    public final Location location;

    /**
     * The screen argument must also be a Context, or the cast for the location lookup throws
     * ClassCastException.
     */
    public LocationProvider(UserActionCallbacks context) {
        this.callbacks = context;
        this.activity = context;
        this.invitationManager = new InvitationFetcher();
        this.location = Location.getCurrentLocation((Context) context);
    }
}
