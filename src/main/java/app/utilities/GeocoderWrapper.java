package app.utilities;

/**
 * Address lookup of the address picker: the typed text goes to Android's Geocoder (at most five
 * matches) off the main thread, see TaskRunnable case 15.
 */
public final class GeocoderWrapper {
}
