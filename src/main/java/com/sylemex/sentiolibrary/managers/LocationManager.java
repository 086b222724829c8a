/*
 * Runs the location API calls synchronously and turns their results into models, typed exceptions
 * or alert lists. fetchLocationInfo, removeLocation, createLocation and updateLocation each build
 * a Volley request whose success handler and error listener share a one-slot Pair array. Each
 * enqueues the request on MainApplication while holding that array's monitor, then waits until
 * arr[0] holds a (status, payload) pair. A static parse or check method then maps the status to a
 * model, a typed exception, or UnknownErrorException carrying the server's error text. getAlerts
 * reads the local SQLite device, location and trigger tables for the default location and collects
 * alert log objects. getInstance lazily creates one shared instance under lock.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.compose.ui.platform.StringHelpers;

import util.HeaderUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.LogEntry;

import com.android.volley.NetworkResponse;

import com.android.volley.toolbox.JsonObjectRequest;

import app.callback.CardResponseHandler;
import app.callback.ConfigResponseHandler;

import api.StringRequest;

import app.data.BusinessDetails;
import app.data.SubscriptionPlan;

import app.requests.AccessUsageLog;
import app.requests.DeviceLostLog;
import app.requests.BatteryLevelLog;
import app.requests.DeviceUpdateAvailableLog;
import app.requests.LogLocationWithoutCoordinatesSetting;
import app.requests.NfcUpdateLog;

import database.CalendarUtils;
import database.DatabaseHelper;
import database.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationManager {
    /**
     * Lazily set by getInstance, which reads and writes it only while holding lock.
     */
    public static LocationManager instance;
    /**
     * Monitor guarding creation of instance, so concurrent first calls get the same object.
     */
    public static final Object lock = new Object();
    /**
     * Holds the application context, so the shared instance does not keep an Activity alive; it is
     * used for resources, the database and request headers.
     */
    public final Context appContext;
    /** Same as appContext (the name some callers read). */
    public final Context context;

    /**
     * Carries either the server's error text or the JSONException that stopped parsing. The text
     * is the error_info field or the raw body, depending on the parser, and may be empty.
     */
    public static class UnknownErrorException extends Exception {
        public UnknownErrorException(String message) {
            super(message);
        }

        public UnknownErrorException(JSONException e) {
            super(e);
        }
    }

    /**
     * Thrown for status 201 by parseLocationInfo, checkResponse, parseInfoResponse,
     * parseLogsResponse, parseLocationList and parseLocationDetails, and for status 204 by
     * checkUpdateResponse.
     */
    public static class LocationNotExistException extends Exception {

    }

    /**
     * Thrown for status 604 by parseInfoResponse.
     */
    public static class UserWithoutLocationsException extends Exception {

    }

    /**
     * Thrown for status 605 by parseInfoResponse.
     */
    public static class RecurrentUserWithoutAccessException extends Exception {

    }

    /**
     * Thrown for status 526 by checkRemoveResponse.
     */
    public static class LastOwnerLocationException extends Exception {

    }

    /**
     * Thrown for status 502 by checkRemoveResponse.
     */
    public static class LocationWithRoomsException extends Exception {

    }

    /**
     * Thrown for status 628 by checkRemoveResponse.
     */
    public static class LocationWithSubscriptionsException extends Exception {

    }

    /**
     * Thrown for status 523 by parseCreateResponse.
     */
    public static class DuplicateLocationNameException extends Exception {

    }

    public static class RoomNotExistsException extends Exception {

    }

    /**
     * Thrown for status 676 by checkUpdateResponse.
     */
    public static class ThereIsNoValidSubscriptionException extends Exception {

    }

    public LocationManager(Context context) {
        // Both context fields hold the application context, whatever kind of context the caller
        // passes.
        appContext = context.getApplicationContext();
        this.context = appContext;
    }

    /**
     * Only the first call's context is used; later calls return the existing object and ignore
     * their argument.
     */
    public static LocationManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocationManager(context);
            }
            return instance;
        }
    }

    /**
     * Maps a (status, payload) pair: 200 builds BusinessDetails from the JSON payload and 201
     * means the location does not exist. Any other status becomes UnknownErrorException whose
     * message is the raw error body, or empty when there is no network response or body. Example:
     * a body {"error_info":"x"} gives the whole JSON text as the message, not just x.
     */
    public static BusinessDetails parseLocationInfo(Pair<Integer, Object> response) throws UnknownErrorException, LocationNotExistException {
        switch (response.first) {
            case 200:
                try {
                    // A JSONException from BusinessDetails is wrapped, so callers handle a single
                    // exception type.
                    return new BusinessDetails((JSONObject) response.second);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new UnknownErrorException(e);
                }
            case 201:
                throw new LocationNotExistException();
        }
        // Reached for every status other than 200 and 201, because the switch has no default.
        if (response.second instanceof NetworkResponse) {
            NetworkResponse error = (NetworkResponse) response.second;
            if (error.data != null) {
                throw new UnknownErrorException(new String(error.data));
            }
        }
        throw new UnknownErrorException("");
    }

    /**
     * Uses the same status mapping as parseLocationInfo but ignores any payload, returning
     * normally only for 200.
     */
    public static void checkResponse(Pair<Integer, Object> response) throws UnknownErrorException, LocationNotExistException {
        switch (response.first) {
            case 200:
                return;
            case 201:
                throw new LocationNotExistException();
        }
        if (response.second instanceof NetworkResponse) {
            NetworkResponse error = (NetworkResponse) response.second;
            if (error.data != null) {
                throw new UnknownErrorException(new String(error.data));
            }
        }
        throw new UnknownErrorException("");
    }

    /**
     * Unlike the raw-body parsers, this one parses error bodies as JSON and keeps only error_info.
     * A body that is not JSON, or that lacks that key, throws JSONException instead.
     */
    public static Location parseInfoResponse(Pair<Integer, Object> response) throws JSONException, LocationNotExistException, UserWithoutLocationsException, RecurrentUserWithoutAccessException, UnknownErrorException {
        if (response.first == 200) {
            JSONObject reply = (JSONObject) response.second;
            Location location = new Location();
            location.parse(reply);
            return location;
        } else if (response.first == 201) {
            throw new LocationNotExistException();
        } else if (response.first == 604) {
            throw new UserWithoutLocationsException();
        } else if (response.first == 605) {
            throw new RecurrentUserWithoutAccessException();
        } else if (response.second instanceof NetworkResponse &&
                ((NetworkResponse) response.second).data != null) {
            JSONObject error = new JSONObject(new String(((NetworkResponse) response.second).data));
            throw new UnknownErrorException(error.getString("error_info"));
        } else {
            // Reached with no network response or a null body, such as the (-1, null) pair stored
            // after an interrupt, so callers of fetchLocationInfo can receive null.
            return null;
        }
    }

    /**
     * Performs a blocking GET for one location, or a GET without a uid when locationUid is null,
     * and returns the parsed Location.
     */
    public final Location fetchLocationInfo(String locationUid)
            throws UserWithoutLocationsException, LocationNotExistException, RecurrentUserWithoutAccessException, JSONException, UnknownErrorException {
        // Builds the base URL from the api_url resource followed by the endpoint path.
        String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/location/info/new");
        if (locationUid != null) {
            // Example: uid abc gives …/location/info/new?loc_uid=abc.
            url = StringHelpers.builderOf(url).append(String.format("?%s=%s", "loc_uid", locationUid)).toString();
        }
        // One-slot result shared with both handlers; null means no answer has arrived yet.
        final Pair<Integer, Object>[] arr = new Pair[1];
        // Method 0 is Volley's GET, and no JSON body is sent.
        JsonObjectRequest request = new JsonObjectRequest(0, url, null,
                new ConfigResponseHandler(arr, 7),
                new LocationInfoListener(appContext, arr)) {

            // Sends only the Authorization header that HeaderUtils writes into the map, given a
            // builder primed with "Basic ".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>();

                StringBuilder authentication = new StringBuilder();
                authentication.append("Basic ");
                HeaderUtils.addAuthorization(appContext, authentication, headerMap, "Authorization");

                return headerMap;
            }
        };
        // The request is enqueued while holding the monitor, so a listener cannot notify before
        // wait() releases it.
        // Block until one of the listeners stores the result and notifies
        synchronized (arr) {
            MainApplication.instance.enqueue(request);
            try {
                // Loops instead of waiting once, so a spurious wakeup before a listener stores a
                // result just waits again.
                while (arr[0] == null) {
                    arr.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt becomes status -1 with no payload, which parseInfoResponse maps to
                // null.
                arr[0] = new Pair<Integer, Object>(-1, null);
            }
            // Parsing runs on the calling thread inside the monitor, and its exceptions propagate
            // to the caller.
            return parseInfoResponse(arr[0]);
        }
    }

    /**
     * Blocking POST that asks the server to delete a location; it returns normally only on status
     * 200.
     */
    public final void removeLocation(final String locationUid) throws UnknownErrorException,
            LastOwnerLocationException, LocationWithSubscriptionsException, JSONException,
            LocationWithRoomsException {
        final Pair<Integer, Object>[] arr = new Pair[1];
        String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(), "/api/1.0/location/remove");
        // Method 1 is Volley's POST; the uid is sent as a form parameter through getParams.
        StringRequest request = new StringRequest(1, url,
                new CardResponseHandler(arr, 9),
                new LocationRemoveListener(appContext, arr)) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("loc_uid", locationUid);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>();
                StringBuilder authentication = new StringBuilder();
                authentication.append("Basic ");
                HeaderUtils.addAuthorization(appContext, authentication, headerMap, "Authorization");
                return headerMap;
            }
        };
        // Block until one of the listeners stores the result and notifies
        synchronized (arr) {
            MainApplication.instance.enqueue(request);
            try {
                while (arr[0] == null) {
                    arr.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // After an interrupt, the -1 status falls through checkRemoveResponse to
                // UnknownErrorException with an empty message.
                arr[0] = new Pair<>(-1, null);
            }
            checkRemoveResponse(arr[0]);
        }
    }

    /**
     * Blocking POST with the JSON body {"name": name}. It returns the created Location, or throws
     * DuplicateLocationNameException for status 523.
     */
    public final Location createLocation(String name) throws JSONException, UnknownErrorException, DuplicateLocationNameException {
        final Pair<Integer, Object>[] arr = new Pair[1];
        JSONObject object = new JSONObject();
        object.put("name", name);
        String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
                "/api/1.0/location/create");
        JsonObjectRequest request = new JsonObjectRequest(1, url, object,
                new ConfigResponseHandler(arr, 8),
                new LocationCreateListener(appContext, arr)) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>();

                StringBuilder authentication = new StringBuilder();
                authentication.append("Basic ");
                HeaderUtils.addAuthorization(appContext, authentication, headerMap, "Authorization");

                return headerMap;
            }
        };
        // Block until one of the listeners stores the result and notifies
        synchronized (arr) {
            MainApplication.instance.enqueue(request);
            try {
                while (arr[0] == null) {
                    arr.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // A -1 status with a null payload makes parseCreateResponse throw
                // UnknownErrorException with an empty message.
                arr[0] = new Pair<Integer, Object>(-1, null);
            }
            return parseCreateResponse(arr[0]);
        }
    }

    /**
     * On an unknown status with an NetworkResponse whose data is null, new String(null) throws
     * NullPointerException rather than UnknownErrorException.
     */
    public static Location parseCreateResponse(Pair<Integer, Object> response) throws JSONException, DuplicateLocationNameException, UnknownErrorException {
        if (response.first == 200) {
            JSONObject reply = (JSONObject) response.second;
            Location location = new Location();
            location.parse(reply);
            return location;
        } else if (response.first == 523) {
            throw new DuplicateLocationNameException();
        } else {
            // Stays empty unless the payload is a network response, whose body must then be JSON
            // carrying error_info.
            String info = "";
            if (response.second instanceof NetworkResponse) {
                NetworkResponse ed = (NetworkResponse) response.second;
                JSONObject errorObj = new JSONObject(new String(ed.data));
                info = errorObj.getString("error_info");
            }
            throw new UnknownErrorException(info);
        }
    }

    /**
     * Maps remove outcomes: 200 is success, 502 means rooms remain, 526 means last owner, 628
     * means subscriptions remain. Other statuses throw with the body's error_info, or with an
     * empty message when no body arrived.
     */
    public static void checkRemoveResponse(Pair<Integer, Object> response) throws JSONException, LastOwnerLocationException, LocationWithRoomsException, LocationWithSubscriptionsException, UnknownErrorException {
        if (response.first == 200) {
            return;
        } else if (response.first == 502) {
            throw new LocationWithRoomsException();
        } else if (response.first == 526) {
            throw new LastOwnerLocationException();
        } else if (response.first == 628) {
            throw new LocationWithSubscriptionsException();
        } else if (response.second instanceof NetworkResponse &&
                ((NetworkResponse) response.second).data != null) {
            JSONObject error = new JSONObject(new String(((NetworkResponse) response.second).data));
            throw new UnknownErrorException(error.getString("error_info"));
        } else {
            throw new UnknownErrorException("");
        }

    }

    /**
     * Blocking POST of the location's uid plus its non-null fields; the outcome is checked by
     * checkUpdateResponse.
     */
    public final void updateLocation(Location location) throws ThereIsNoValidSubscriptionException, LocationNotExistException, UnknownErrorException {
        final Pair<Integer, Object>[] arr = new Pair[1];
        String url = StringHelpers.stringWithSuffix(appContext, R.string.api_url, new StringBuilder(),
                "/api/1.0/location/update");
        StringRequest request = new StringRequest(1, url,
                new CardResponseHandler(arr, 8),
                new LocationUpdateListener(appContext, arr)) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // loc_uid is sent unconditionally; every other key appears only when its field is
                // non-null.
                params.put("loc_uid", location.uid);
                if (location.name != null) {
                    params.put("name", location.name);
                }
                // Example: name Home, lat 40.5, lng null, accuracy null and protect true send
                // loc_uid, name=Home, lat=40.5 and protect=1.
                if (location.lat != null) {
                    params.put("lat", String.valueOf(location.lat));
                }
                if (location.lng != null) {
                    // Longitude is sent under the key long.
                    params.put("long", String.valueOf(location.lng));
                }
                if (location.accuracy != null) {
                    // The presence test reads the accuracy field, but the sent value comes from
                    // getAccuracy().
                    params.put("accuracy", String.valueOf(location.getAccuracy()));
                }
                if (location.protect != null) {
                    // The Boolean is sent as 1 or 0.
                    params.put("protect", location.protect ? "1" : "0");
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerMap = new HashMap<>();
                StringBuilder authentication = new StringBuilder();
                authentication.append("Basic ");
                HeaderUtils.addAuthorization(appContext, authentication, headerMap, "Authorization");
                return headerMap;
            }
        };
        // Block until one of the listeners stores the result and notifies
        synchronized (arr) {
            MainApplication.instance.enqueue(request);
            try {
                while (arr[0] == null) {
                    arr.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt yields status -1, which checkUpdateResponse turns into
                // UnknownErrorException with an empty message.
                arr[0] = new Pair<Integer, Object>(-1, null);
            }
            checkUpdateResponse(arr[0]);
        }
    }

    /**
     * Builds the alert list from local data only, with no network call. Alerts are added in this
     * order: firmware, low battery, lost signal, access usage, unsynchronized NFC cards, then
     * missing coordinates. Returns an empty list when the given permissions cannot view alerts.
     */
    public final ArrayList getAlerts(LocationPermissions permissions) {
        ArrayList ret = new ArrayList();
        if (!permissions.canViewAlerts) {
            return ret;
        }

        ArrayList firmwareAlerts = new ArrayList();
        // Firmware alerts depend on the permission type stored for the current location, not on
        // the permissions argument.
        LocationPermissions locationPermission = LocationPermissions.fromType(
                Location.getPermissionTypeLocation(appContext));
        if (locationPermission.canUpdateFirmware) {
            for (Device d : Device.getDevicesWithPendingFWUpdate(appContext)) {
                DeviceUpdateAvailableLog log = new DeviceUpdateAvailableLog(d);
                firmwareAlerts.add(log);
            }
        }
        ret.addAll(firmwareAlerts);

        SQLiteDatabase db = DatabaseHelper.getInstance(appContext).getReadableDatabase();
        ArrayList batteryAlerts = new ArrayList();
        // Selects default-location devices whose battery is non-null and below 21, lowest first;
        // for example, 20 qualifies and 21 does not.
        Cursor cursor = db.query("device", null,
                "battery IS NOT NULL AND battery<21 AND loc_uid IN (SELECT loc_uid FROM location WHERE default_location)",
                null, null, null, "battery ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                try {
                    // Rows whose device type parseCursor rejects are logged and skipped, so one
                    // bad row does not drop the rest.
                    Device device = Device.parseCursor(cursor);
                    // A low battery produces an alert only for devices whose battery-alert support
                    // level is SUPPORTED.
                    if (device.supportsBatteryAlert() == DeviceInfo.SupportLevel.SUPPORTED) {
                        BatteryLevelLog log = new BatteryLevelLog(device);
                        batteryAlerts.add(log);
                    }
                } catch (DeviceTypeNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        ret.addAll(batteryAlerts);

        String currentLocationUid = Location.getCurrentLocationUID(appContext);
        // Lost-signal alerts are gathered only when the current location has connected brains and
        // CalendarUtils allows the check.
        if (Location.hasConnectedBrains(appContext, currentLocationUid) &&
                CalendarUtils.shouldCheckLostSignal(appContext)) {
            db = DatabaseHelper.getInstance(appContext).getReadableDatabase();
            ArrayList<DeviceLostLog> lostSignalAlerts = new ArrayList<>();
            Calendar lastHour = Calendar.getInstance();
            lastHour.add(Calendar.HOUR, -1);
            SimpleDateFormat sdfOnlineTracker = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdfOnlineTracker.setTimeZone(TimeZone.getTimeZone("utc"));
            // Scans every default-location device, and each device's lostSignal decides whether it
            // qualifies.
            Cursor lostSignalCursor = db.query("device", null,
                    "loc_uid IN (SELECT loc_uid FROM location WHERE default_location)",
                    null, null, null, null);
            if (lostSignalCursor.getCount() > 0) {
                while (lostSignalCursor.moveToNext()) {
                    try {
                        Device d = Device.parseCursor(lostSignalCursor);
                        if (d.supportsLostSignalAlert() == DeviceInfo.SupportLevel.SUPPORTED &&
                                d.lostSignal(appContext)) {
                            DeviceLostLog log = new DeviceLostLog(d);
                            lostSignalAlerts.add(log);
                        }
                    } catch (DeviceTypeNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            lostSignalCursor.close();
            ret.addAll(lostSignalAlerts);
        }

        db = DatabaseHelper.getInstance(appContext).getReadableDatabase();
        ArrayList<AccessUsageLog> accessUsageUpdateAlert = new ArrayList<>();
        // Selects rows whose access_usage_notification is not 0; a device yields an alert only
        // when its accessUsageCount is set.
        Cursor gatewayCursor = db.query("device", null,
                "loc_uid IN (SELECT loc_uid FROM location WHERE default_location) AND access_usage_notification != 0",
                null, null, null, null);
        if (gatewayCursor.getCount() > 0) {
            while (gatewayCursor.moveToNext()) {
                try {
                    Device d = Device.parseCursor(gatewayCursor);
                    if (d.accessUsageCount != null){
                        accessUsageUpdateAlert.add(new AccessUsageLog(d));
                    }
                } catch (DeviceTypeNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        gatewayCursor.close();
        ret.addAll(accessUsageUpdateAlert);

        db = DatabaseHelper.getInstance(appContext).getReadableDatabase();
        ArrayList fobAlerts = new ArrayList();
        // Selects devices whose NFC card list is not synchronized; only types that support an NFC
        // list update produce an alert.
        Cursor fobCursor = db.query("device", null,
                "loc_uid IN (SELECT loc_uid FROM location WHERE default_location) AND NOT synchronized_nfc_cards",
                null, null, null, null);
        if (fobCursor.getCount() > 0) {
            while (fobCursor.moveToNext()) {
                try {
                    Device d = Device.parseCursor(fobCursor);
                    if (d.supportsNFCListUpdate() == DeviceInfo.SupportLevel.SUPPORTED) {
                        fobAlerts.add(new NfcUpdateLog(d));
                    }
                } catch (DeviceTypeNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        fobCursor.close();
        ret.addAll(fobAlerts);

        // The coordinates alert needs a current location without coordinates and at least one
        // trigger of action type 4 at the default location.
        Location currentLocation = Location.getCurrentLocation(appContext);
        if (currentLocation != null &&
                !currentLocation.hasCoordinates()) {
            ArrayList locationCoorNotSetAlerts = new ArrayList();
            db = DatabaseHelper.getInstance(appContext).getReadableDatabase();
            String query = "action_type=? AND loc_uid IN (SELECT loc_uid FROM location WHERE default_location)";
            // trigger is quoted because it is an SQL keyword, and the count(*) query returns a
            // single row.
            Cursor c = db.query("\"trigger\"", new String[]{"count(*)"}, query,
                    new String[]{String.valueOf(4)}, null, null, null);
            // At most one such alert is added, however many triggers match.
            if (c.moveToFirst() && c.getInt(0) > 0) {
                locationCoorNotSetAlerts.add(new LogLocationWithoutCoordinatesSetting());
            }
            c.close();
            ret.addAll(locationCoorNotSetAlerts);
        }
        return ret;
    }

    /**
     * Returns the log entries with the next value from the JSON, or -1 when next is absent.
     * Example: {"logs":[…],"next":40} gives (entries, 40).
     */
    public static Pair<ArrayList<LogEntry>, Integer> parseLogsResponse(Pair<Integer, Object> response) throws LocationNotExistException, UnknownErrorException {
        switch (response.first) {
            case 200:
                JSONObject json = null;
                try {
                    json = (JSONObject) response.second;
                    int next = json.optInt("next", -1);
                    ArrayList<LogEntry> logs = LogEntry.fromJsonArray(
                            json.getJSONArray("logs"));
                    return new Pair<>(logs, next);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed 200 reply yields an empty list with -1 instead of an exception.
                    return new Pair(new ArrayList<LogEntry>(), -1);
                }
            case 201:
                throw new LocationNotExistException();
            // Other statuses throw with the raw error body, or with an empty message when there is
            // none.
            default:
                if (response.second instanceof NetworkResponse) {
                    NetworkResponse error = (NetworkResponse) response.second;
                    if (error.data != null) {
                        throw new UnknownErrorException(new String(error.data));
                    }
                }
                throw new UnknownErrorException("");
        }
    }

    /**
     * Here the 200 payload is a String, parsed as a JSON array whose elements each become a
     * SubscriptionPlan. A parse failure becomes UnknownErrorException.
     */
    public static ArrayList<SubscriptionPlan> parseLocationList(Pair<Integer, Object> response) throws UnknownErrorException, LocationNotExistException {
        switch (response.first) {
            case 200:
                try {
                    ArrayList<SubscriptionPlan> ret = new ArrayList<>();
                    JSONArray locationsArray = new JSONArray((String) response.second);
                    for (int i = 0; i < locationsArray.length(); i++) {
                        ret.add(SubscriptionPlan.parse(locationsArray.getJSONObject(i)));
                    }
                    return ret;
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new UnknownErrorException(e);
                }
            case 201:
                throw new LocationNotExistException();
        }
        if (response.second instanceof NetworkResponse) {
            NetworkResponse error = (NetworkResponse) response.second;
            if (error.data != null) {
                throw new UnknownErrorException(new String(error.data));
            }
        }
        throw new UnknownErrorException("");
    }

    /**
     * Uses the same mapping as parseLocationInfo: BusinessDetails on 200,
     * LocationNotExistException on 201, and the raw error body otherwise.
     */
    public static BusinessDetails parseLocationDetails(Pair<Integer, Object> response) throws UnknownErrorException, LocationNotExistException {
        switch (response.first) {
            case 200:
                try {
                    return new BusinessDetails((JSONObject) response.second);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new UnknownErrorException(e);
                }
            case 201:
                throw new LocationNotExistException();
        }
        if (response.second instanceof NetworkResponse) {
            NetworkResponse error = (NetworkResponse) response.second;
            if (error.data != null) {
                throw new UnknownErrorException(new String(error.data));
            }
        }
        throw new UnknownErrorException("");
    }

    /**
     * Maps update outcomes: 200 is success, 204 means the location is missing, 676 means no valid
     * subscription. Other statuses throw with the raw body as the message, or an empty one.
     */
    public static void checkUpdateResponse(Pair<Integer, Object> response) throws LocationNotExistException, ThereIsNoValidSubscriptionException, UnknownErrorException {
        if (response.first == 200) {
            return;
        } else if (response.first == 204) {
            throw new LocationNotExistException();
        } else if (response.first == 676) {
            throw new ThereIsNoValidSubscriptionException();
        } else if (response.second instanceof NetworkResponse &&
                ((NetworkResponse) response.second).data != null) {
            throw new UnknownErrorException(new String(((NetworkResponse) response.second).data));
        } else {
            throw new UnknownErrorException("");
        }
    }

    /**
     * On 200, joins the reply's six role arrays in a fixed order and tags each with its code:
     * owner 0, admin 1, guest 2, installer 3, owner_transfer 98, no_access 99. getJSONArray throws
     * if any key is missing, so all six keys must be present.
     */
    public final ArrayList<Location> parseUserLocations(Pair<Integer, Object> response)
            throws JSONException, UnknownErrorException {
        if (response.first == 200) {
            JSONObject reply = (JSONObject) response.second;
            ArrayList ret = new ArrayList();
            JSONArray owners = reply.getJSONArray("owner");
            ret.addAll(parseLocationArray(owners, 0));
            JSONArray admins = reply.getJSONArray("admin");
            ret.addAll(parseLocationArray(admins, 1));
            JSONArray guests = reply.getJSONArray("guest");
            ret.addAll(parseLocationArray(guests, 2));
            JSONArray installers = reply.getJSONArray("installer");
            ret.addAll(parseLocationArray(installers, 3));
            JSONArray owner_transfer = reply.getJSONArray("owner_transfer");
            ret.addAll(parseLocationArray(owner_transfer, 98));
            JSONArray no_access = reply.getJSONArray("no_access");
            ret.addAll(parseLocationArray(no_access, 99));
            return ret;
        } else if (response.second instanceof NetworkResponse &&
                ((NetworkResponse) response.second).data != null) {
            // A non-200 reply with a body must be JSON holding error_info; otherwise JSONException
            // is thrown.
            JSONObject error = new JSONObject(new String(((NetworkResponse) response.second).data));
            throw new UnknownErrorException(error.getString("error_info"));
        } else {
            throw new UnknownErrorException("");
        }
    }

    /**
     * Returns one Location per array element. It reuses the locally stored Location when
     * Location.getLocation finds one for the uid, and overlays the JSON onto it with parse.
     */
    public final ArrayList<Location> parseLocationArray(JSONArray jsonArray, int permissionType) throws JSONException {
        ArrayList<Location> ret = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            String locUid = object.getString("loc_uid");
            Location cachedLocation = Location.getLocation(appContext, locUid);
            if (cachedLocation == null) {
                cachedLocation = new Location();
                // A fresh Location gets empty UserSettings, so the permission and invitation
                // writes below have a target.
                cachedLocation.userSettings = new Location.UserSettings();
            }
            cachedLocation.parse(object);
            // permissionNameForCode turns the numeric code into a name, and valueOf turns that
            // name into the enum constant.
            cachedLocation.userSettings.permissionType =
                    Location.UserSettings.PermissionType.valueOf(
                            Location.UserSettings.PermissionType.permissionNameForCode(permissionType));
            // invitationUid is overwritten only when the key is present, so a cached value
            // survives otherwise.
            if (object.has("invitation_uid")) {
                cachedLocation.userSettings.invitationUid = object.optString("invitation_uid");
            }
            ret.add(cachedLocation);
        }
        return ret;
    }
}
