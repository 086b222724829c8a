/*
 * Passes subscription activation and location lookup on to the managers that getInstance(context)
 * returns for the given context, and lets their checked exceptions through unchanged, so each
 * screen picks the message for each failure. The three-argument overload forwards to the
 * four-argument one with a null locationUid. The class holds no state of its own, so one instance
 * can serve a screen for its whole life.
 */
package subscriptions;

import android.content.Context;

import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;
import com.sylemex.sentiolibrary.models.Location;

import org.json.JSONException;

import app.data.AccessCode;

/** The server calls of the subscription screens. */
public final class SubscriptionActions {

    /** Applies the subscription code to a device (deviceUid) or to a location (locationUid). */
    public final AccessCode activateSubscription(Context context, String code, String deviceUid, String locationUid)
            throws SubscriptionManager.DeviceAlreadyHasActiveSubscriptionException, SubscriptionManager.SubscriptionCancelledException,
            SubscriptionManager.SubscriptionExpiredException, SubscriptionManager.SubscriptionInDifferentLocationException,
            SubscriptionManager.SubscriptionNotExistsException, SubscriptionManager.UnknownErrorException {
        // The manager is fetched from the context on every call rather than kept in a field; every
        // failure reaches the caller as one of the declared exceptions, since none is caught here.
        return SubscriptionManager.getInstance(context).activateSubscription(code, deviceUid, locationUid);
    }

    /** Applies the subscription code to a device. */
    public final AccessCode activateSubscription(Context context, String code, String deviceUid)
            throws SubscriptionManager.DeviceAlreadyHasActiveSubscriptionException, SubscriptionManager.SubscriptionCancelledException,
            SubscriptionManager.SubscriptionExpiredException, SubscriptionManager.SubscriptionInDifferentLocationException,
            SubscriptionManager.SubscriptionNotExistsException, SubscriptionManager.UnknownErrorException {
        // The null locationUid selects the device-only form; the result and exceptions are those
        // of the four-argument overload.
        return activateSubscription(context, code, deviceUid, null);
    }

    /** The location a subscription is applied to, fetched from the server. */
    public final Location loadLocation(Context context, String locationUid)
            throws LocationManager.LocationNotExistException, JSONException, LocationManager.RecurrentUserWithoutAccessException,
            LocationManager.UnknownErrorException, LocationManager.UserWithoutLocationsException {
        // JSONException is declared as well, so callers must handle a JSON parsing failure
        // alongside the location errors.
        return LocationManager.getInstance(context).fetchLocationInfo(locationUid);
    }
}
