package app.location;

import android.content.Context;

import com.sylemex.sentiolibrary.managers.LocationManager;

import org.json.JSONException;

public final class LocationApi {
	public final LocationUpdateSink sink;

	public LocationApi(LocationUpdateSink updater) {
		this.sink = updater;
	}

	/**
	 * Every declared exception from LocationManager reaches the caller as is.
	 */
	public final void removeLocation(Context context, String locationUid) throws LocationManager.LastOwnerLocationException, LocationManager.UnknownErrorException, LocationManager.LocationWithSubscriptionsException, JSONException, LocationManager.LocationWithRoomsException {
		LocationManager.getInstance(context).removeLocation(locationUid);
	}
}
