/*
 * Passes location removal straight to the shared LocationManager instance. The last-owner,
 * subscriptions, rooms, unknown-error and JSON failures it declares propagate unchanged to the
 * caller.
 */
package app.location;

import android.content.Context;

import com.sylemex.sentiolibrary.managers.LocationManager;

import org.json.JSONException;

public final class LocationApi {
	/** The LocationUpdater that gets the changed location. */
	public final LocationCallback callback;

	public LocationApi(LocationCallback updater) {
		this.callback = updater;
	}

	public final void removeLocation(Context context, String locationUid) throws LocationManager.LastOwnerLocationException, LocationManager.UnknownErrorException, LocationManager.LocationWithSubscriptionsException, JSONException, LocationManager.LocationWithRoomsException {
		LocationManager.getInstance(context).removeLocation(locationUid);
	}
}
