/*
 * Turns the backend's user account answers into a UserAccount or a checked exception through
 * parseUserResponse. An instance holds only an application context and a Volley queue of its own,
 * which is created and started in the constructor.
 */
package com.sylemex.everoulibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.sylemex.everoulibrary.model.UserAccount;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    public static final Object lock = new Object();

    public final Context appContext;
    public final RequestQueue requestQueue;

    public UserManager(Context context) {
        this.appContext = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Status 102 means an invalid API key. Any other non-200 status throws UnknownErrorException
     * with the error body as text, or with an empty message when the body is null. A 200 body must
     * be a JSON String, which UserAccount.parseJson reads into a new account.
     */
    public static UserAccount parseUserResponse(Pair<Integer, Object> responsePair)
            throws UnknownErrorException, InvalidApiKeyException {
        Integer responseCode = responsePair.first;
        Object responseBody = responsePair.second;

        // process the data received from server
        if (responseCode == 102)
            throw new InvalidApiKeyException();
        else if (responseCode != HttpURLConnection.HTTP_OK) {
            // Stays empty when the body is null, for example when no response arrived.
            String message = "";
            if (responseBody != null) {
                // Assumes any non-null error body is NetworkResponse; another type throws
                // ClassCastException.
                NetworkResponse error = (NetworkResponse) responseBody;
                message = new String(error.data);
            }
            throw new UnknownErrorException(message);
        }

        // responseCode == HTTP_OK => everything is ok
        UserAccount responseParser = new UserAccount();
        try {
            // On bad JSON only the message is kept in the UnknownErrorException below, not the
            // JSONException itself.
            JSONObject response = new JSONObject((String) responseBody);
            responseParser.parseJson(response);
        } catch (JSONException e) {
            throw new UnknownErrorException(e.getMessage());
        }

        return responseParser;
    }

    public static class UserNotExistsException extends Exception {
    }

    public static class EmailAlreadyExistsException extends Exception {
    }

    /**
     * A different type from InvalidAPIKeyException in the exceptions package; catching one does
     * not catch the other.
     */
    public static class InvalidApiKeyException extends Exception {
    }

    /**
     * Holds the server's error text, a message, or a wrapped JSONException.
     */
    public static class UnknownErrorException extends Exception {
        public UnknownErrorException() {
        }

        public UnknownErrorException(String string) {
            super(string);
        }

        public UnknownErrorException(JSONException e) {
            super(e);
        }
    }
}
