/*
 * Pairs a LocationDeviceListActivity with a LocationListRef that points back to this holder.
 */
package app.location;

import com.sylemex.zalnovel.location.LocationDeviceListActivity;

/**
 * Holds the device list activity
 */
public final class LocationDeviceListHolder {

    public final LocationDeviceListActivity activity;

    public final LocationListRef holder;

    public LocationDeviceListHolder(LocationDeviceListActivity activity) {
        this.activity = activity;
        // The activity is assigned before the back-reference is created.
        holder = new LocationListRef(this);
    }
}
