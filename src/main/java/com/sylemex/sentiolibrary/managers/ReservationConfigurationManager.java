/*
 * Loads and validates reservation configurations for rooms. fetchRoomConfigurations sends an
 * authenticated GET for one location and blocks until a listener fills a one-slot result array.
 * parseRoomConfigurationList then turns the JSON array into RoomSchedule.RoomHolder entries. The
 * other static methods take a (status code, payload) pair and map 200 to a result or plain return.
 * They map 202 to a missing room, 201 to a missing location and 567 to 572 to schedule validation
 * exceptions. Any other code becomes UnknownErrorException, with server text when the payload is a
 * NetworkResponse with data.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import androidx.compose.ui.platform.StringHelpers;

import app.callback.ConfigResponseHandler;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import app.data.Reservation;

import database.MainApplication;

import util.HeaderUtils;

import com.android.volley.NetworkResponse;

import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReservationConfigurationManager {

    public static final Object lock = new Object();
    /**
     * Set by the first getInstance call; later calls return the same manager and ignore their
     * context.
     */
    public static ReservationConfigurationManager instance;
    public final Context appContext;

    public ReservationConfigurationManager(final Context context) {
        appContext = context.getApplicationContext();
    }

    public static ReservationConfigurationManager getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new ReservationConfigurationManager(context);
        }
        return instance;
    }

    /**
     * Returns one holder per configuration entry of location locUid that parses; a missing
     * location surfaces as LocationNotExistsException from the parser.
     */
    public final ArrayList<RoomSchedule.RoomHolder> fetchRoomConfigurations(final String locUid) throws UnknownErrorException, Location.LocationNotExistsException {
        final Pair[] results = new Pair[]{null};
        final StringBuilder builder = new StringBuilder();
        final String url = String.format(StringHelpers.stringWithSuffix(appContext, R.string.api_url, builder,
                "/api/1.0/reservation/configuration/list?loc_uid=%1$s"), locUid);
        // Method 0 is Volley's GET and the body is null. JsonArrayRequest parses the response body
        // as a JSON array before its listener runs.
        final JsonArrayRequest request =
                new JsonArrayRequest(
                        0,
                        url,
                        null,
                        new ConfigResponseHandler(results, 9),
                        new RoomConfigurationsErrorListener(appContext, results)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        final HashMap<String, String> headers = new HashMap<>();
                        final StringBuilder auth = new StringBuilder("Basic ");
                        HeaderUtils.putBasicAuthorization(ReservationConfigurationManager.this.appContext, auth, headers, "Authorization");
                        return headers;
                    }
                };
        // Blocks until one of the listeners stores the result and notifies.
        synchronized (results) {
            // Enqueued while holding the monitor, so a listener's synchronized store can only run
            // after wait() releases it, and its notify cannot be missed.
            MainApplication.instance.enqueue(request);
            try {
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // On interruption (-1, null) reaches parseRoomConfigurationList. There -1 is not
                // 201 and the payload is not a NetworkResponse, so UnknownErrorException without
                // message follows.
                results[0] = new Pair<>(-1, null);
            }
            return parseRoomConfigurationList(results[0]);
        }
    }

    /**
     * On 200 the payload must be a String holding one JSON object, read into a new RoomSchedule.
     * Each of 567 to 572 maps to its own exception, for example 569 to
     * BeginSmallerThatEndException.
     */
    public static RoomSchedule parseReservationConfiguration(final Pair response)
            throws UnknownErrorException, LocationManager.RoomNotExistsException, RoomAlreadyConfiguredException,
            InvalidReservationBlockTimeException, BeginSmallerThatEndException,
            BlockMinutesTooBigException, LimitMinutesTooBigException, NoDaysSelectedException {
        final int code = (int) response.first;
        final Object data = response.second;
        if (code != 200) {
            if (code == 202)
                throw new LocationManager.RoomNotExistsException();
            switch (code) {
                // Assumes the payload is NetworkResponse with non-null data. Otherwise the cast
                // or new String throws a runtime exception instead of a checked one.
                case 568:
                    throw new InvalidReservationBlockTimeException(new String(((NetworkResponse) data).data));
                case 569:
                    throw new BeginSmallerThatEndException();
                case 570:
                    throw new BlockMinutesTooBigException();
                case 571:
                    throw new LimitMinutesTooBigException();
                case 572:
                    throw new NoDaysSelectedException();
                case 567:
                    throw new RoomAlreadyConfiguredException();
                default:
                    if (data instanceof NetworkResponse) {
                        final NetworkResponse errorData = ((NetworkResponse) data);
                        // A NetworkResponse without body still gives UnknownErrorException, only
                        // without message.
                        if (errorData.data != null)
                            throw new UnknownErrorException(new String(errorData.data));
                    }
                    throw new UnknownErrorException();
            }
        }
        try {
            final RoomSchedule c = new RoomSchedule();
            c.fromJson(new JSONObject((String) data));
            return c;
        } catch (JSONException e) {
            throw new UnknownErrorException(e);
        }
    }

    /**
     * Uses the same mapping as parseReservationConfiguration except 567, which here falls to
     * default and becomes UnknownErrorException; 200 returns without reading the payload.
     */
    public static void checkSaveConfigurationResponse(final Pair response)
            throws LocationManager.RoomNotExistsException, InvalidReservationBlockTimeException,
            BeginSmallerThatEndException, BlockMinutesTooBigException,
            LimitMinutesTooBigException, NoDaysSelectedException, UnknownErrorException {
        final int code = (int) response.first;
        final Object data = response.second;
        if (code != 200) {
            if (code == 202)
                throw new LocationManager.RoomNotExistsException();
            switch (code) {
                case 568:
                    throw new InvalidReservationBlockTimeException(new String(((NetworkResponse) data).data));
                case 569:
                    throw new BeginSmallerThatEndException();
                case 570:
                    throw new BlockMinutesTooBigException();
                case 571:
                    throw new LimitMinutesTooBigException();
                case 572:
                    throw new NoDaysSelectedException();
                default:
                    if (data instanceof NetworkResponse) {
                        final NetworkResponse errorData = ((NetworkResponse) data);
                        if (errorData.data != null)
                            throw new UnknownErrorException(new String(errorData.data));
                    }
                    throw new UnknownErrorException();
            }
        }
    }

    /**
     * Distinguishes only 202, a missing room, from other failures; 200 returns silently.
     */
    public static void checkRoomConfigurationResponse(final Pair response) throws LocationManager.RoomNotExistsException, UnknownErrorException {
        final int code = (int) response.first;
        final Object data = response.second;
        if (code != 200) {
            if (code == 202)
                throw new LocationManager.RoomNotExistsException();
            if (data instanceof NetworkResponse) {
                final NetworkResponse errorData = ((NetworkResponse) data);
                if (errorData.data != null)
                    throw new UnknownErrorException(new String(errorData.data));
            }
            throw new UnknownErrorException();
        }
    }

    /**
     * On 200 the payload must be a JSONArray. If it is not, the cast throws and the outer catch
     * turns it into UnknownErrorException.
     */
    public static ArrayList parseRoomConfigurationList(final Pair response) throws UnknownErrorException, Location.LocationNotExistsException {
        final int code = (int) response.first;
        final Object data = response.second;
        if (code != 200) {
            if (code == 201) {
                throw new Location.LocationNotExistsException();
            }
            if (data instanceof NetworkResponse) {
                final NetworkResponse errorData = ((NetworkResponse) data);
                if (errorData.data != null)
                    throw new UnknownErrorException(new String(errorData.data));
            }
            throw new UnknownErrorException();
        }
        try {
            final ArrayList<RoomSchedule.RoomHolder> l = new ArrayList<>();
            final JSONArray array = (JSONArray) data;
            // Example: three entries where the second has a room_configuration that is not a JSON
            // object. getJSONObject throws, the inner catch drops that entry, and two holders
            // return in array order.
            for (int i = 0; i < array.length(); i++) {
                // Entries that fail to parse are skipped.
                try {
                    final RoomSchedule.RoomHolder h = new RoomSchedule.RoomHolder();
                    final JSONObject itemObject = array.getJSONObject(i);
                    final String roomUid = itemObject.optString("room_uid");
                    if (roomUid == null)
                        throw new Exception("Cannot find roomUid");
                    h.room = new Room();
                    h.room.uid = roomUid;
                    h.room.name = itemObject.optString("room_name");
                    // nameForCode turns the numeric code into a name for valueOf, which throws
                    // when that name is null or matches no constant, dropping the entry.
                    h.room.type = Room.RoomType.valueOf(Room.RoomType.nameForCode(itemObject.optInt("room_type")));
                    // has plus isNull leaves schedule unset both when the key is absent and when
                    // it is JSON null; reservation_pending and config follow the same rule.
                    if (itemObject.has("room_configuration") && !itemObject.isNull("room_configuration")) {
                        h.schedule = new RoomSchedule();
                        h.schedule.fromJson(itemObject.getJSONObject("room_configuration"));
                    }
                    if (itemObject.has("reservation_pending") && !itemObject.isNull("reservation_pending")) {
                        h.config = new Reservation();
                        h.config.parseJson(itemObject.getJSONObject("reservation_pending"));
                    }
                    l.add(h);
                } catch (Exception ignored) {
                }
            }
            return l;
        } catch (Exception e) {
            throw new UnknownErrorException(e);
        }
    }

    /**
     * Fallback for failures without a dedicated exception, carrying server text or a parse failure
     * as cause.
     */
    public static class UnknownErrorException extends Exception {
        public UnknownErrorException() {
        }

        public UnknownErrorException(String message) {
            super(message);
        }

        public UnknownErrorException(Exception e) {
            super(e);
        }
    }

    /**
     * Thrown only by parseReservationConfiguration, for status 567.
     */
    public static class RoomAlreadyConfiguredException extends Exception {
    }

    /**
     * Thrown for status 568 with the server's response body as message.
     */
    public static class InvalidReservationBlockTimeException extends Exception {
        public InvalidReservationBlockTimeException(String message) {
            super(message);
        }
    }

    public static class BeginSmallerThatEndException extends Exception {
    }

    public static class BlockMinutesTooBigException extends Exception {
    }

    public static class LimitMinutesTooBigException extends Exception {
    }

    public static class NoDaysSelectedException extends Exception {
    }
}
