/*
 * Makes three blocking server calls for a location: the protect log, product prices and a location
 * check. Each one builds a request whose response and error listeners share a one-slot Pair array,
 * then enqueues it on the application's queue. It then waits on that array until slot 0 is filled
 * and hands the Pair to a LocationManager parser. The calling thread stays blocked for the whole
 * round trip.
 */
package app.protect;

import account.PairResponseListener;

import android.content.Context;
import android.util.Pair;

import app.callback.ManagerResponseHandler;
import app.callback.ResponseHandler;
import app.data.SubscriptionPlan;
import app.requests.LocationCheckRequest;
import app.requests.LocationCheckResultErrorListener;
import app.requests.LocationLogClearRequest;
import app.requests.LocationLogRequest;
import app.requests.LocationPricesRequest;
import app.requests.LocationProductPricesErrorListener;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.LogEntry;

import database.MainApplication;

import java.util.ArrayList;

public final class LocationApi {

    public final ArrayList<LogEntry> fetchLocationLogs(final Context context, String locUid) throws LocationManager.LocationNotExistException, LocationManager.UnknownErrorException {
        LocationManager locationManager = LocationManager.getInstance(context);
        String requestURL = String.format(locationManager.appContext.getString(R.string.api_url) +
                "/api/1.0/location/log?" + "loc_uid=%1$s", locUid);
        // Offset is fixed at 0 and isProtect at 1, so both checks below always pass. For locUid
        // abc the query ends loc_uid=abc&offset=0&protect=1&group=1.
        int offset = 0;
        requestURL = requestURL + "&offset=" + offset;
        Integer isProtect = 1;
        if (isProtect != null) {
            requestURL = requestURL + "&protect=" + isProtect;
        }
        if (isProtect != null) {
            requestURL = requestURL + "&group=" + isProtect;
        }
        // Slot 0 stays null until a listener stores the result, and the array is also the lock and
        // wait object.
        Pair[] responseHolder = new Pair[1];

        LocationCheckRequest locationLogRequest = new LocationCheckRequest(locationManager, requestURL,
                new PairResponseListener(responseHolder, 8),
                new LocationLogRequest(locationManager.appContext, responseHolder));

        // The request is enqueued while the holder is locked, so its notification cannot arrive before the wait starts.
        synchronized (responseHolder) {
            MainApplication.instance.enqueue(locationLogRequest);
            try {
                // Looping on null keeps the thread waiting through spurious wakeups until slot 0
                // actually holds a result.
                while (responseHolder[0] == null) {
                    responseHolder.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                responseHolder[0] = new Pair<>(-1, null);
            }
            // Only the first element of the parsed pair, the log list, is returned.
            return (ArrayList<LogEntry>) LocationManager.parseLogsResponse(responseHolder[0]).first;
        }
    }

    public final ArrayList<SubscriptionPlan> fetchProductPrices(Context context, String locationUid)
            throws LocationManager.UnknownErrorException, LocationManager.LocationNotExistException {
        LocationManager manager = LocationManager.getInstance(context);
        Pair[] responseHolder = new Pair[1];

        synchronized (responseHolder) {
            // The request is built and enqueued inside the lock, which keeps the same ordering
            // guarantee as in fetchLocationLogs.
            MainApplication.instance.enqueue(new LocationPricesRequest(manager,
                    manager.appContext.getString(R.string.api_url) + "/api/1.0/location/products/prices?"
                    + "loc_uid=" + locationUid,
                    new ManagerResponseHandler(responseHolder, 9),
                    new LocationProductPricesErrorListener(manager.appContext, responseHolder)));
            try {
                while (responseHolder[0] == null) {
                    responseHolder.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                responseHolder[0] = new Pair(-1, null);
            }
            // The interrupt result and real replies go through the same parseLocationList call.
            return LocationManager.parseLocationList(responseHolder[0]);
        }
    }

    /**
     * Returns nothing. The outcome shows only through checkResponse, which receives either the
     * reply or the interrupt result.
     */
    public final void checkLocation(Context context, String locUid) throws LocationManager.LocationNotExistException, LocationManager.UnknownErrorException {
        LocationManager locationManager = LocationManager.getInstance(context);
        Pair[] responseHolder = new Pair[1];
        // The location uid is passed to the request as a constructor argument, not in the URL.
        LocationLogClearRequest locationCheckRequest = new LocationLogClearRequest(locationManager,
                locationManager.appContext.getString(R.string.api_url) + "/api/1.0/location/check",
                new ResponseHandler(responseHolder, 8),
                new LocationCheckResultErrorListener(locationManager.appContext, responseHolder), locUid);
        synchronized (responseHolder) {
            MainApplication.instance.enqueue(locationCheckRequest);
            try {
                while (responseHolder[0] == null) {
                    responseHolder.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                responseHolder[0] = new Pair<>(-1, null);
            }
            LocationManager.checkResponse(responseHolder[0]);
        }
    }
}
