/*
 * Three blocking clock-in calls share one pattern. Each creates a one-slot results array and
 * builds a ClockinCall whose success lambda stores (200, body) in slot 0. The same array goes to
 * an error listener, and send enqueues the request on MainApplication's Volley queue and waits on
 * the array until slot 0 is filled. A static parser then turns the pair into a result or one of
 * the nested exceptions, with errorText supplying the server's error_info as the message. One
 * shared instance is created lazily under lock and keeps only the application context.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sylemex.zalnovel.R;

import app.data.DayTimesheet;
import app.requests.ClockinsPairErrorListener;
import app.requests.ClockinsErrorListener;
import database.MainApplication;
import util.HeaderUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's clock-ins (attendance) in a location: the worked and break time per day of a week, the
 * remote clock-in of an EasyClockin/"Checkea" device, and the check that the location's clock-in
 * subscription is active. Every call blocks the calling thread until the server answers.
 */
public final class ClockinManager {

    /**
     * Guards only the lazy creation of instance; the calls themselves lock nothing but their own
     * results array.
     */
    public static final Object lock = new Object();
    public static ClockinManager instance;

    public final Context context;

    public static class LocationNotExistsException extends Exception {
    }

    public static class SubscriptionNotExistsException extends Exception {
    }

    public static class RemoteClockinNotAllowedException extends Exception {
    }

    public static class UnknownErrorException extends Exception {
        public UnknownErrorException(String message) {
            super(message);
        }

        public UnknownErrorException(JSONException e) {
            super(e);
        }
    }

    /** Server error codes of the clock-in calls. */
    public static final int ERROR_LOCATION_NOT_EXISTS = 201;
    public static final int ERROR_SUBSCRIPTION_NOT_EXISTS = 215;
    public static final int ERROR_REMOTE_CLOCKIN_NOT_ALLOWED = 652;

    public ClockinManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context decides: its application context is kept and later contexts are
     * ignored.
     */
    @NonNull
    public static ClockinManager getInstance(@NonNull Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new ClockinManager(context);
        }
        return instance;
    }

    /**
     * Only a NetworkResponse with a body is read; a body that is not JSON, or has no error_info,
     * gives "". Example: {"error_info":"closed"} gives "closed".
     */
    static String errorText(Object resultData) {
        if (resultData instanceof NetworkResponse && ((NetworkResponse) resultData).data != null) {
            try {
                return new JSONObject(new String(((NetworkResponse) resultData).data)).optString("error_info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /** Throws the exception of a failed clock-in call; returns on 200. */
    public static void checkResponse(Pair<Integer, Object> result)
            throws LocationNotExistsException, SubscriptionNotExistsException, RemoteClockinNotAllowedException, UnknownErrorException {
        // A (-1, null) pair from an interrupted wait falls to default and becomes an
        // UnknownErrorException with an empty message.
        switch (result.first) {
            case HttpURLConnection.HTTP_OK:
                return;
            case ERROR_LOCATION_NOT_EXISTS:
                throw new LocationNotExistsException();
            case ERROR_SUBSCRIPTION_NOT_EXISTS:
                throw new SubscriptionNotExistsException();
            case ERROR_REMOTE_CLOCKIN_NOT_ALLOWED:
                throw new RemoteClockinNotAllowedException();
            default:
                throw new UnknownErrorException(errorText(result.second));
        }
    }

    /** Answer of clockin/list: one DayTimesheet a day, each with its clock-in records. */
    public static ArrayList<DayTimesheet> parseTimesheets(Pair<Integer, Object> result) throws UnknownErrorException {
        // Any status but 200 fails the whole call; the list has no specific exceptions.
        if (result.first != HttpURLConnection.HTTP_OK)
            throw new UnknownErrorException(errorText(result.second));
        ArrayList<DayTimesheet> days = new ArrayList<>();
        try {
            // Accepts a parsed array or its text; ClockinCall is a StringRequest, so it supplies
            // text.
            JSONArray array = result.second instanceof JSONArray ? (JSONArray) result.second : new JSONArray((String) result.second);
            for (int i = 0; i < array.length(); i++) {
                DayTimesheet day = new DayTimesheet();
                // One day that fails to parse fails the whole list instead of being skipped.
                if (!day.parseJson(array.getJSONObject(i)))
                    throw new UnknownErrorException("Cannot parse timesheet");
                days.add(day);
            }
        } catch (JSONException e) {
            throw new UnknownErrorException(e);
        }
        return days;
    }

    /**
     * The user's clock-ins in the location between two UTC times ("yyyy-MM-dd HH:mm:ss"), a day at a
     * time.
     */
    public final ArrayList<DayTimesheet> fetchTimesheets(String locUid, String from, String to) throws UnknownErrorException {
        Pair<Integer, Object>[] results = new Pair[1];
        String url = context.getString(R.string.api_url) + "/api/1.0/clockin/list?loc_uid=" + Uri.encode(locUid)
                + "&from=" + Uri.encode(from) + "&to=" + Uri.encode(to);
        // The list uses ClockinsErrorListener while the other two calls use
        // ClockinsPairErrorListener; both fill the same results array.
        send(new ClockinCall(Request.Method.GET, url, null, results, new ClockinsErrorListener(context, results)), results);
        return parseTimesheets(results[0]);
    }

    /** Clocks the user in (or out: the server alternates) in the location without Bluetooth. */
    public final void postClockin(String locUid)
            throws LocationNotExistsException, UnknownErrorException, RemoteClockinNotAllowedException, SubscriptionNotExistsException {
        Pair<Integer, Object>[] results = new Pair[1];
        String url = context.getString(R.string.api_url) + "/api/1.0/clockin/create";
        // locUid goes in as the POST form field, while the GET calls pass null and carry loc_uid
        // in the URL.
        send(new ClockinCall(Request.Method.POST, url, locUid, results, new ClockinsPairErrorListener(context, results)), results);
        checkResponse(results[0]);
    }

    /** Returns when the location has an active clock-in subscription; 215 when it has none. */
    public final void checkSubscription(String locUid)
            throws SubscriptionNotExistsException, UnknownErrorException, RemoteClockinNotAllowedException, LocationNotExistsException {
        Pair<Integer, Object>[] results = new Pair[1];
        String url = context.getString(R.string.api_url) + "/api/1.0/clockin/subscription?loc_uid=" + Uri.encode(locUid);
        send(new ClockinCall(Request.Method.GET, url, null, results, new ClockinsPairErrorListener(context, results)), results);
        checkResponse(results[0]);
    }

    /**
     * The request is enqueued while the array's monitor is held. The success lambda must take the
     * same monitor to store and notify, so it cannot finish before wait releases it. The loop
     * keeps waiting if the thread wakes with slot 0 still empty.
     */
    private void send(Request<?> request, Pair<Integer, Object>[] results) {
        synchronized (results) {
            MainApplication.instance.enqueue(request);
            try {
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt leaves a (-1, null) result, so the parsers throw
                // UnknownErrorException instead of reading a null slot.
                results[0] = new Pair<>(-1, null);
            }
        }
    }

    /** A clock-in call with Basic authorization; a POST sends loc_uid as a form field. */
    private final class ClockinCall extends StringRequest {
        private final String locUid;

        ClockinCall(int method, String url, String locUid, final Pair<Integer, Object>[] results,
                    com.android.volley.Response.ErrorListener errorListener) {
            // Success is recorded as code 200 whatever status the server sent, as long as Volley
            // treated the answer as a success.
            super(method, url, response -> {
                synchronized (results) {
                    results[0] = new Pair<>(HttpURLConnection.HTTP_OK, response);
                    results.notify();
                }
            }, errorListener);
            this.locUid = locUid;
        }

        @Override
        public Map<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            // context here is the outer manager's application context.
            HeaderUtils.putAuthHeader(context, new StringBuilder("Basic "), headers, "Authorization");
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            // loc_uid is added only for a non-null locUid; Volley form-encodes this map into the
            // body of the POST, and the GET calls leave it empty.
            HashMap<String, String> params = new HashMap<>();
            if (locUid != null)
                params.put("loc_uid", locUid);
            return params;
        }
    }
}
