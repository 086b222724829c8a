package account;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Location;

/**
 * LocationProvider class
 * Holds the current location and an invitation fetcher
 */
public final class LocationProvider {
    public final InvitationFetcher invitationFetcher;
    public final UserPrefs prefs;
    public final Location location;

    /**
     * The UserPrefs argument must also be a Context, or the cast for the location lookup throws
     * ClassCastException.
     */
    public LocationProvider(UserPrefs context) {
        this.prefs = context;
        this.invitationFetcher = new InvitationFetcher();
        this.location = Location.getCurrentLocation((Context) context);
    }
}
