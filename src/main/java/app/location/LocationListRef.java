/*
 * Holds a back-reference to the LocationDeviceListHolder that created it.
 */
package app.location;

public final class LocationListRef {

    public final LocationDeviceListHolder owner;

    public LocationListRef(LocationDeviceListHolder owner) {
        this.owner = owner;
    }
}
