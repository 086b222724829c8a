package app.utilities;

/**
 * Screen that looks up an address typed by the user and lists the matches
 * (Z.utils.AddressGeocoderActivity implements it).
 */
public interface AddressQueryListener {
}
