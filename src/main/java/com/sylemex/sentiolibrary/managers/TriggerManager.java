/*
 * Runs trigger create and delete calls against the REST API synchronously. Each call builds a
 * Volley request, puts it on the application's queue, then blocks its thread on a one-slot array
 * until a response or error listener stores a pair of status code and payload there. That pair
 * goes to a static parse method, which returns the result on 200 and turns each other known code
 * into a typed exception. For any other code it throws UnknownErrorException with the response
 * body as the message. One shared instance is created lazily behind a lock.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.Trigger;

import com.android.volley.NetworkResponse;

import app.callback.ConfigResponseHandler;
import app.callback.LinkResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.requests.ObjectTriggerModel;
import app.requests.TriggerCreateJsonRequest;
import app.requests.TriggerCreateErrorListener;
import app.requests.TriggerFromJson;

import api.StringRequest;

import database.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;

public final class TriggerManager {
    /**
     * Guards creation of the shared instance in getInstance.
     */
    public static final Object lock = new Object();
    /**
     * Created on the first getInstance call and never reset by this class.
     */
    public static TriggerManager instance;

    public final Context appContext;
    /** Same as appContext (the name some callers read). */
    public final Context context;

    /**
     * Keeps only the application context, so the manager holds no reference to the Activity or
     * Service passed in.
     */
    public TriggerManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.context = appContext;
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static TriggerManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new TriggerManager(context);
            }

            return instance;
        }
    }

    /**
     * Returns the parsed list only for status 200, where the payload must be a JSONArray; any
     * other status throws, with the error body as message when a payload is present.
     */
    public static ArrayList<Trigger> parseTriggers(Pair<Integer, Object> result) throws
            UnknownErrorException {
        ArrayList<Trigger> triggers;

        if (result.first == 200) {
            triggers = Trigger.fromJsonArray((JSONArray) result.second);
        } else if (result.second != null) {
            // The payload is cast to NetworkResponse and its bytes are decoded with the platform
            // default charset.
            throw new UnknownErrorException(new String(((NetworkResponse) result.second).data));
        } else {
            throw new UnknownErrorException();
        }

        return triggers;
    }

    /**
     * Maps the create response: 200 wraps the payload in an ObjectTriggerModel, and codes 201 to
     * 205 and 598 each become a specific exception, e.g. a pair (202, response) throws
     * RoomNotExistsException.
     */
    public static ObjectTriggerModel parseCreateResult(Pair<Integer, Object> result)
            throws LocationManager.LocationNotExistException,
            LocationManager.RoomNotExistsException,
            com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException,
            UserManager.UserNotExistsException,
            LocationWithoutActiveBrainsException,
            UnknownErrorException {
        switch (result.first) {
            case 200:
                return new ObjectTriggerModel(result.second);

            case 201:
                throw new LocationManager.LocationNotExistException();

            case 202:
                throw new LocationManager.RoomNotExistsException();

            case 203:
            // Both 203 and 204 report a missing device.
            case 204:
                throw new com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException();

            case 205:
                throw new UserManager.UserNotExistsException();

            case 598:
                throw new LocationWithoutActiveBrainsException();

            // Any other code, including the -1 stored after an interrupted wait, throws
            // UnknownErrorException, with the body as message only when the payload is a
            // NetworkResponse with data.
            default:
                if (result.second instanceof NetworkResponse &&
                        ((NetworkResponse) result.second).data != null) {
                    throw new UnknownErrorException(new String(((NetworkResponse) result.second).data));
                } else {
                    throw new UnknownErrorException();
                }
        }
    }

    /**
     * Returns normally only for 200; 206 and 550 map to their own exceptions and any other code
     * ends in UnknownErrorException.
     */
    public static void checkDeleteResult(Pair<Integer, Object> result) throws
            TriggerNotExistsException,
            TriggerWithEditPreventionSetException,
            UnknownErrorException {
        switch (result.first) {
            case 200:
                break;

            case 206:
                throw new TriggerNotExistsException();

            case 550:
                throw new TriggerWithEditPreventionSetException();

            default:
                if (result.second instanceof NetworkResponse &&
                        ((NetworkResponse) result.second).data != null) {
                    throw new UnknownErrorException(new String(((NetworkResponse) result.second).data));
                } else {
                    throw new UnknownErrorException();
                }
        }
    }

    /**
     * Combines the create codes 201 to 205 with the delete codes 206 and 550, but has no 598 case,
     * so that code ends in UnknownErrorException here.
     */
    public static TriggerFromJson parseTriggerResult(Pair<Integer, Object> result) throws
            LocationManager.LocationNotExistException,
            LocationManager.RoomNotExistsException,
            com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException,
            UserManager.UserNotExistsException,
            TriggerNotExistsException,
            TriggerWithEditPreventionSetException,
            UnknownErrorException {
        switch (result.first) {
            case 200:
                return new TriggerFromJson(result.second);

            case 201:
                throw new LocationManager.LocationNotExistException();

            case 202:
                throw new LocationManager.RoomNotExistsException();

            case 203:
            case 204:
                throw new com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException();

            case 205:
                throw new UserManager.UserNotExistsException();

            case 206:
                throw new TriggerNotExistsException();

            case 550:
                throw new TriggerWithEditPreventionSetException();

            default:
                if (result.second instanceof NetworkResponse &&
                        ((NetworkResponse) result.second).data != null) {
                    throw new UnknownErrorException(new String(((NetworkResponse) result.second).data));
                } else {
                    throw new UnknownErrorException();
                }
        }
    }

    /**
     * Blocks the calling thread until the create call answers, then converts the stored status and
     * payload through parseCreateResult.
     */
    public final ObjectTriggerModel createTrigger(Trigger trigger) throws UnknownErrorException,
            UserManager.UserNotExistsException,
            LocationManager.LocationNotExistException,
            com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException,
            LocationManager.RoomNotExistsException,
            LocationWithoutActiveBrainsException {
        // The one-slot array is both the lock and the mailbox the listeners fill; the wait repeats
        // until the slot is filled, so a response that arrives before it starts is not missed.
        final Pair<Integer, Object>[] result = new Pair[1];

        try {
            // The URL is the api_url resource plus the create path; the JSON body is built while
            // the arguments are evaluated, so a JSONException from toJsonObject is raised before
            // anything is enqueued.
            MainApplication.instance.enqueue(new TriggerCreateJsonRequest(this,
                    this.appContext.getString(R.string.api_url) + "/api/1.0/trigger/create",
                    trigger.toJsonObject(),
                    new ConfigResponseHandler(result, 11), new TriggerCreateErrorListener(this.appContext,
                    result)));

            // Blocks until one of the listeners stores the response and notifies
            synchronized (result) {
                try {
                    while (result[0] == null) result.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with a (-1, null) pair so the method still
                    // returns through the parser, which reports it as UnknownErrorException
                    // without a message.
                    result[0] = new Pair<>(-1, null);
                }

                return parseCreateResult(result[0]);
            }
        } catch (JSONException e) {
            // Only JSON building failures reach here; they are wrapped so callers see a single
            // unknown-error type.
            throw new UnknownErrorException(e);
        }
    }

    /**
     * Sends a POST form with the trigger uid and waits like createTrigger; on a 200 answer it
     * returns nothing, otherwise checkDeleteResult throws.
     */
    public final void deleteTrigger(final String uid, final boolean force) throws
            TriggerNotExistsException,
            TriggerWithEditPreventionSetException,
            UnknownErrorException {
        final Pair<Integer, Object>[] result = new Pair[1];

        StringRequest request = new StringRequest(Request.Method.POST,
                appContext.getString(R.string.api_url) + "/api/1.0/trigger/delete",
                new LinkResponseHandler(result, 10),
                new TriggerDeleteRequest(appContext, result)) {
            @Override
            public final Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", uid);

                if (force) {
                    params.put("force", "true");
                }

                return params;
            }

            @Override
            public final Map<String, String> getHeaders() {
                HashMap<String, String> outHeaders = new HashMap<>();
                // The value starts with the Basic scheme prefix; HeaderUtils receives the builder,
                // the map that is returned and the header name.
                StringBuilder header = new StringBuilder("Basic ");
                HeaderUtils.putAuthHeader(appContext, header, outHeaders, "Authorization");

                return outHeaders;
            }
        };

        // The request is queued before the wait below, so a listener may fill the slot before this
        // thread takes the lock; the null check in the loop covers that case.
        MainApplication.instance.enqueue(request);

        // Blocks until one of the listeners stores the response and notifies
        synchronized (result) {
            try {
                while (result[0] == null) result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // As in createTrigger, an interrupt becomes (-1, null), which checkDeleteResult
                // turns into UnknownErrorException.
                result[0] = new Pair<>(-1, null);
            }

            // Checked while still holding the array's lock; a non-200 result leaves as one of the
            // declared exceptions.
            checkDeleteResult(result[0]);
        }
    }

    /**
     * Thrown for status 550 by the delete and trigger parsers.
     */
    public static class TriggerWithEditPreventionSetException extends Exception {
    }

    /**
     * Thrown for status 206 by the delete and trigger parsers.
     */
    public static class TriggerNotExistsException extends Exception {
    }

    /**
     * Thrown only by parseCreateResult, for status 598.
     */
    public static class LocationWithoutActiveBrainsException extends Exception {
    }

    /**
     * Covers unmatched status codes with the body as message, interrupted waits with no message,
     * and JSON failures as the cause.
     */
    public static class UnknownErrorException extends Exception {
        public UnknownErrorException() {
        }

        public UnknownErrorException(String message) {
            super(message);
        }

        public UnknownErrorException(JSONException e) {
            super(e);
        }
    }
}
