/*
 * Copies location and device data from the server-side managers into the local database. Each
 * method fetches through a library manager singleton, then saves the result. Every checked
 * exception from the managers propagates to the caller, and nothing is saved when the fetch
 * throws.
 */
package app.location;

import android.content.Context;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;

import org.json.JSONException;

public final class LocationDatabaseSync {

    /**
     * Fetches the location by its uid and saves it; the true flag is passed to saveLocation
     * unchanged.
     */
    public final void cacheLocation(Context context, String locationUid) throws LocationManager.UnknownErrorException,
            LocationManager.LocationNotExistException, JSONException,
            LocationManager.RecurrentUserWithoutAccessException, LocationManager.UserWithoutLocationsException {
        Location location = LocationManager.getInstance(context).fetchLocationInfo(locationUid);
        DatabaseManager.getInstance(context).saveLocation(location, true);
    }

    public final void addDevice(Context context, String uid, int battery) throws DeviceManager.UnknownErrorException,
            DeviceManager.DeviceNotExistsException, DeviceTypeNotSupportedException {
        // The action runs first with null for the two middle arguments and the battery value. The
        // device info is read only afterward, so the saved record reflects the state after the
        // action.
        com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).performAction(uid, null, null, battery);
        Device deviceInfo = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).getDeviceInfo(uid);
        DatabaseManager.getInstance(context).saveDevice(deviceInfo);
    }
}
