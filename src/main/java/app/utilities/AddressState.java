/*
 * Presenter state for address lookup: the listener, a GeocoderWrapper made per instance, and the
 * Address list that clicked rows index.
 */
package app.utilities;

import android.location.Address;

import java.util.List;

public final class AddressState {
    public final GeocoderWrapper state;
    public final AddressQueryListener activity;
    public List<Address> addresses;

    public AddressState(AddressQueryListener activity) {
        this.activity = activity;
        this.state = new GeocoderWrapper();
    }
}
