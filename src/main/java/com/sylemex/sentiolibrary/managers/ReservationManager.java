/*
 * Turns reservation API replies, given as (status, payload) pairs, into results or typed checked
 * exceptions, and runs one blocking call that removes a reservation. removeReservation enqueues a
 * POST whose response handler and error listener both receive the same one-slot Pair array. It
 * then waits on that array until a pair appears and hands it to checkRemoveResponse. Each static
 * check or parse method follows one pattern: 200 returns a value or returns normally, listed
 * server codes map to specific exceptions, and anything else becomes UnknownErrorException. That
 * exception carries the error body's text when a NetworkResponse with data is present. A single
 * lazily created instance is kept behind a static lock.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.StringHelpers;

import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.zalnovel.R;

import api.StringRequest;
import app.callback.DeviceResponseHandler;
import app.data.Reservation;
import database.MainApplication;

import com.android.volley.NetworkResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only an application context; all reply interpretation is static, so only removeReservation
 * needs an instance.
 */
public final class ReservationManager {

    //region Local parameters

    static public final Object lock = new Object();
    /**
     * Set lazily by getInstance under lock; once set, later getInstance calls return it and ignore
     * their context argument.
     */
    static public ReservationManager instance;

    /**
     * Application context from the constructor, passed with the api_url resource id when the URL
     * is built and to HeaderUtils for the Authorization header.
     */
    public final Context context;

    //endregion




    //region Constructor

    public ReservationManager(@NonNull Context context) { this.context = context.getApplicationContext(); }

    //endregion




    //region Static initializers

    @NonNull static public ReservationManager getInstance(@NonNull Context context) {
        // The null check and the creation share the lock, so two threads calling at once cannot
        // each build an instance.
        synchronized(lock) {
            if (instance == null)
                instance = new ReservationManager(context);
        }

        return instance;
    }

    //endregion




    //region Public static inner classes

    static public class UserHasNotReservationException extends Exception {};
    /**
     * Thrown for status 580 by both checkRemoveResponse and checkAccessCodeResponse.
     */
    static public class ReservationNotExistException extends Exception {};

    //endregion

    //region Public methods

    public final void removeReservation(@NonNull final String reservationUid) throws ReservationNotExistException, InvitationManager.InvitationNotExistsException, UnknownErrorException {

        StringRequest request;
        // results is both the one-slot mailbox and the monitor: the response handler and
        // ReservationRemoveErrorListener get this same array, and a non-null slot means the reply
        // has arrived.
        final Pair<Integer, Object>[] results = new Pair[1];

        StringBuilder builder = new StringBuilder();
        String url = StringHelpers.stringWithSuffix(context, R.string.api_url, builder, "/api/1.0/reservation/remove");

        request = new StringRequest(Request.Method.POST, url, new DeviceResponseHandler(results, 9), new ReservationRemoveErrorListener(context, results)) {
            @Override
            public final Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                StringBuilder builder = new StringBuilder("Basic ");
                HeaderUtils.putAuthHeader(ReservationManager.this.context, builder, headers, "Authorization");
                return headers;
            }

            @Override
            public final Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // reservation_uid is the only parameter sent with the POST.
                params.put("reservation_uid", reservationUid);
                return params;
            }
        };

        // Enqueued before taking the monitor; a callback that notifies before wait() began has
        // already stored its result, so the slot is checked before every wait().
        MainApplication.instance.enqueue(request);

        synchronized (results) {
            // wait() with no timeout, looping until a result is stored, so only a result or an
            // interrupt ends it.
            try { while (results[0] == null) results.wait(); }
            catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stores status -1 with no payload; checkRemoveResponse then reaches
                // its default branch and, finding no NetworkResponse, throws UnknownErrorException
                // without a message.
                results[0] = new Pair<>(-1, null);
            }

            // Runs while still holding the monitor; 200 returns normally, 580 and 207 map to their
            // exceptions, and anything else to UnknownErrorException.
            checkRemoveResponse(results[0]);
        }
    }

    /**
     * Interprets an access-code reply: 200 returns normally, 580 throws
     * ReservationNotExistException, 586 UserHasNotReservationException, and others
     * UnknownErrorException. result and its status must be non-null, because switching on a null
     * Integer throws NullPointerException.
     */
    static public void checkAccessCodeResponse(Pair<Integer, Object> result)
    throws ReservationNotExistException, UserHasNotReservationException, UnknownErrorException {
        Integer status     = result.first;
        Object  resultData = result.second;

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                break;
            case 580:
                throw new ReservationNotExistException();
            case 586:
                throw new UserHasNotReservationException();
            default:
                // Only a NetworkResponse with a body contributes a message; the bytes are decoded
                // with the platform default charset and used verbatim, not parsed as JSON. A null
                // payload, as after an interrupt, gives an exception without a message.
                if (resultData instanceof NetworkResponse) {
                    NetworkResponse error = (NetworkResponse)resultData;

                    if (error.data != null) {
                        throw new UnknownErrorException(new String(error.data));
                    }
                }

                throw new UnknownErrorException();
        }
    }

    /**
     * On 200 the payload must be a String holding a JSON object, which Reservation.parseJson
     * reads; a JSONException becomes UnknownErrorException with it as the cause. Codes 573 through
     * 579, 584, 585 and 612 each map to a specific exception, and 578 and 585 both mean
     * ReservationOverlapException.
     */
    @Nullable static public Reservation checkAndParseReservation(Pair<Integer, Object> result)
            throws ReservationNotComplyWithScheduleException, UnusedReservationsException, DayNotAllowedException,
                   InvalidReservationBlockSizeException, InvalidReservationLimitException, ReservationOverlapException,
                   ReservationAnticipationTooLargerException, ReservationNotMeetSlotTimeException,
                   ExcludeDayReserveException, UnknownErrorException {

        Integer status     = result.first;
        Object  resultData = result.second;

        Reservation reservation;

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                try {
                    reservation = new Reservation();
                    reservation.parseJson(new JSONObject((String) resultData));
                    return reservation;
                } catch (JSONException e) { throw new UnknownErrorException(e); }
            case 573:
                throw new ReservationNotComplyWithScheduleException();
            case 574:
                throw new UnusedReservationsException();
            case 575:
                throw new DayNotAllowedException();
            case 576:
                throw new InvalidReservationBlockSizeException();
            case 577:
                throw new InvalidReservationLimitException();
            case 578:
            case 585:
                throw new ReservationOverlapException();
            case 579:
                throw new ReservationAnticipationTooLargerException();
            case 584:
                throw new ReservationNotMeetSlotTimeException();
            case 612:
                throw new ExcludeDayReserveException();
            default:
                if (resultData instanceof NetworkResponse) {
                    NetworkResponse error = (NetworkResponse)resultData;

                    if (error.data != null) {
                        throw new UnknownErrorException(new String(error.data));
                    }
                }

                throw new UnknownErrorException();
        }
    }

    static public void checkRemoveResponse(Pair<Integer, Object> result)
            throws ReservationNotExistException, InvitationManager.InvitationNotExistsException, UnknownErrorException {

        Integer status     = result.first;
        Object  resultData = result.second;

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                break;
            case 580:
                throw new ReservationNotExistException();
            case 207:
                throw new InvitationManager.InvitationNotExistsException();
            default:
                if (resultData instanceof NetworkResponse) {
                    NetworkResponse error = (NetworkResponse)resultData;

                    if (error.data != null) {
                        throw new UnknownErrorException(new String(error.data));
                    }
                }

                throw new UnknownErrorException();
        }
    }



    /**
     * On 200 the payload is cast to JSONArray and each element is parsed into a Reservation. An
     * element that throws JSONException is logged and skipped, so a three-element array with one
     * bad entry yields a list of two, and an empty array yields an empty list. Status 202 throws
     * the RoomNotExistsException nested in LocationManager.
     */
    static public ArrayList<Reservation> parseReservations(Pair<Integer, Object> result) throws LocationManager.RoomNotExistsException, UnknownErrorException {
        Integer status     = result.first;
        Object  resultData = result.second;

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                JSONArray array = (JSONArray) resultData;
                ArrayList<Reservation> list = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    try {
                        Reservation reservation = new Reservation();
                        reservation.parseJson(array.getJSONObject(i));
                        list.add(reservation);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return list;
            case 202:
                throw new LocationManager.RoomNotExistsException();
            default:
                if (resultData instanceof NetworkResponse) {
                    NetworkResponse error = (NetworkResponse)resultData;

                    if (error.data != null) {
                        throw new UnknownErrorException(new String(error.data));
                    }
                }

                throw new UnknownErrorException();
        }
    }

    //endregion




    //region Public exception classes

    static public class ReservationNotComplyWithScheduleException extends Exception {};
    static public class UnusedReservationsException extends Exception {};
    static public class DayNotAllowedException extends Exception {};
    static public class InvalidReservationBlockSizeException extends Exception {};
    static public class InvalidReservationLimitException extends Exception {};
    static public class ReservationOverlapException extends Exception {};
    static public class ReservationAnticipationTooLargerException extends Exception {};
    static public class ReservationNotMeetSlotTimeException extends Exception {};
    static public class ExcludeDayReserveException extends Exception {};
    /**
     * The only exception in this class with a message or cause: the default branches pass the
     * decoded error body, and checkAndParseReservation wraps its JSONException.
     */
    static public class UnknownErrorException extends Exception {
        public UnknownErrorException() { super(); }
        public UnknownErrorException(String message) { super(message); }
        public UnknownErrorException(JSONException exception) { super(exception); }
    };

    //endregion
}
