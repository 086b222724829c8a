/*
 * Runs blocking subscription API calls and turns their (status, payload) replies into AccessCode
 * objects or typed checked exceptions. Each instance method builds a one-slot Pair array and hands
 * it to a success handler and an error listener. It enqueues the request on the application queue
 * while holding the array's monitor and waits until a pair is stored, then passes the pair to the
 * matching static parser. The parsers differ in which server codes they recognise and in the
 * payload they expect on 200: a JSONObject for single subscriptions, or a String holding a JSON
 * array for the list. Other failures end in UnknownErrorException with the body's error_info text
 * or an empty message, or, in parseSubscription, in a propagated JSONException.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.StringHelpers;

import com.android.volley.Request;
import com.sylemex.zalnovel.R;

import app.callback.ManagerResponseHandler;
import app.callback.ResponseHandler;
import app.requests.PairResponseListener;
import app.requests.SubscriptionGetRequest;
import app.requests.SubscriptionListErrorListener;
import app.requests.SubscriptionActivateJsonRequest;
import app.requests.SubscriptionActivateErrorListener;
import app.data.AccessCode;
import database.MainApplication;

import com.android.volley.NetworkResponse;

import com.android.volley.toolbox.JsonObjectRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ActionType;

import util.HeaderUtils;

public final class SubscriptionManager {

    //region Local parameters

    static public final Object            lock = new Object();
    /**
     * Created lazily by getInstance under lock; the first caller's context decides which
     * application context it keeps.
     */
    static public SubscriptionManager instance;

    /**
     * Application context from the constructor; used for the api_url resource, the auth headers
     * and the error listeners.
     */
    public final Context context;

    //endregion




    //region Public static inner-classes

    static public class SubscriptionNotExistsException         extends Exception {};
    static public class SubscriptionNoActivatedException       extends Exception {};
    static public class SubscriptionCancelledException         extends Exception {};
    static public class SubscriptionExpiredException           extends Exception {};
    static public class InvalidParameterException              extends Exception {};
    static public class SubscriptionCardIsUsedException        extends Exception {};
    static public class DeviceAlreadyHasActiveSubscriptionException extends Exception {};
    static public class SubscriptionInDifferentLocationException    extends Exception {};
    static public class SubscriptionListNotAllowedException extends Exception {};
    static public class PaymentErrorException extends Exception {};
    static public class PaymentMethodNotConfiguredException extends Exception {};
    static public class SubscriptionAlreadyAddedException extends Exception {};
    /**
     * Has no no-argument constructor, so every failure path supplies a message, possibly empty, or
     * a JSONException cause. It is a separate type from the other managers' UnknownErrorException.
     */
    static public class UnknownErrorException extends Exception {
        public UnknownErrorException(String message) { super(message); }
        public UnknownErrorException(JSONException e) { super(e); }
    };

    //endregion




    //region Constructor

    public SubscriptionManager(@NonNull Context context) { this.context = context.getApplicationContext(); }

    //endregion




    //region Static initializers

    @NonNull static public SubscriptionManager getInstance(@NonNull Context context) {
        // Check and creation share one lock, so concurrent first calls end up with a single
        // instance.
        synchronized(lock) {
            if (instance == null)
                instance = new SubscriptionManager(context);
        }

        return instance;
    }

    //endregion




    //region Public methods

    @NonNull static public AccessCode parseLocatedSubscription(@NonNull Pair<Integer, Object> structure)
            throws UnknownErrorException, SubscriptionInDifferentLocationException, SubscriptionNotExistsException,
            SubscriptionCancelledException, SubscriptionExpiredException, DeviceAlreadyHasActiveSubscriptionException {

        // Parses the reply of activateSubscription. On 200 the payload must be a JSONObject that
        // AccessCode.fromJson accepts, otherwise UnknownErrorException with "Cannot parse
        // subscription" is thrown; 215, 558, 559, 562 and 563 map to their specific exceptions.
        Integer status  = structure.first;
        Object  resultData = structure.second;
        AccessCode accessCode;

        switch (status) {
            case HttpURLConnection.HTTP_OK:

                accessCode = new AccessCode();
                if (!accessCode.fromJson((JSONObject) resultData))
                    throw new UnknownErrorException("Cannot parse subscription");

                break;
            case 215:
                throw new SubscriptionNotExistsException();
            case 558:
                throw new SubscriptionCancelledException();
            case 559:
                throw new SubscriptionExpiredException();
            case 562:
                throw new DeviceAlreadyHasActiveSubscriptionException();
            case 563:
                throw new SubscriptionInDifferentLocationException();
            default:
                // Stays empty when the payload is not an NetworkResponse or its body cannot be
                // read as JSON.
                String error = "";

                // For example, a body {"error_info":"bad code"} yields the message bad code.
                if (resultData instanceof NetworkResponse) {
                    JSONObject responseJsonObject;
                    try {
                        String errorJson = new String(((NetworkResponse) resultData).data);
                        responseJsonObject = new JSONObject(errorJson);
                        error = responseJsonObject.getString("error_info");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                throw new UnknownErrorException(error);
        }

        return accessCode;
    }


    /**
     * Parses the reply of fetchSubscriptionInfo. Unlike parseLocatedSubscription it recognises
     * 557, 606 and 560 instead of 562 and 563, and it declares JSONException because its default
     * branch does not catch one.
     */
    @NonNull static public AccessCode parseSubscription(@NonNull Pair<Integer, Object> structure)
            throws JSONException, UnknownErrorException, SubscriptionCardIsUsedException, InvalidParameterException,
                   SubscriptionExpiredException, SubscriptionCancelledException,
                   SubscriptionNoActivatedException, SubscriptionNotExistsException {

        Integer status  = structure.first;
        Object  resultData = structure.second;

        AccessCode accessCode;

        switch (status) {
            case HttpURLConnection.HTTP_OK:

                accessCode = new AccessCode();

                if(!accessCode.fromJson((JSONObject)resultData))
                    throw new UnknownErrorException("Cannot parse subscription");

                break;
            case 215:
                throw new SubscriptionNotExistsException();
            case 558:
                throw new SubscriptionCancelledException();
            case 559:
                throw new SubscriptionExpiredException();
            case 557:
                throw new SubscriptionNoActivatedException();
            case 606:
                throw new SubscriptionCardIsUsedException();
            case 560:
                throw new InvalidParameterException();
            default:
                String error = "";
                // Here an error body that is not JSON, or has no error_info, throws JSONException
                // to the caller rather than producing an empty message.
                if (resultData instanceof NetworkResponse) {
                    JSONObject responseJsonObject;
                    NetworkResponse responseData = (NetworkResponse) resultData;
                    String errorJson = new String(responseData.data);
                    responseJsonObject = new JSONObject(errorJson);
                    error = responseJsonObject.getString("error_info");
                }

                throw new UnknownErrorException(error);
        }

        return accessCode;
    }

    /**
     * Expects on 200 a JSONObject that wraps the subscription: a numeric state plus a nested
     * subscription object. 215, 562, 558 and 559 map to specific exceptions.
     */
    @NonNull static public AccessCode parseSubscriptionWithState(@NonNull Pair<Integer, Object> structure)
            throws UnknownErrorException, SubscriptionNotExistsException, SubscriptionExpiredException,
                   SubscriptionCancelledException, DeviceAlreadyHasActiveSubscriptionException {

        Integer status  = structure.first;
        Object  resultData = structure.second;

        AccessCode accessCode;

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                JSONObject subscriptionJson = (JSONObject)resultData;

                accessCode = new AccessCode();

                // Map the numeric "state" to its value (AccessCode's int-enum), falling back to
                // NEW, the first value
                int stateCode = subscriptionJson.optInt("state");
                // optInt gives 0 when state is absent or not a number, so such a reply maps to
                // whichever state has code 0, or else to the fallback.
                int[] states = ActionType.values(2);
                int count = states.length;
                int i = 0;
                int stateValue;
                // Linear search over the state codes; the first match wins, and no match falls
                // back to NEW.
                while (true) {
                    if (i >= count) {
                        stateValue = 1;
                        break;
                    }
                    int state = states[i];
                    if (ActionType.code(state) == stateCode) {
                        stateValue = state;
                        break;
                    }
                    i++;
                }
                accessCode.state = stateValue;

                // The boolean returned by fromJson is not checked here; only a missing or
                // non-object subscription key fails, as UnknownErrorException wrapping the
                // JSONException.
                try { accessCode.fromJson(subscriptionJson.getJSONObject("subscription")); }
                catch (JSONException e) { throw new UnknownErrorException(e); }

                break;
            case 215:
                throw new SubscriptionNotExistsException();
            case 562:
                throw new DeviceAlreadyHasActiveSubscriptionException();
            case 558:
                throw new SubscriptionCancelledException();
            case 559:
                throw new SubscriptionExpiredException();
            default:
                String error = "";
                if (resultData instanceof NetworkResponse) {
                    JSONObject responseJsonObject;
                    NetworkResponse responseData = (NetworkResponse) resultData;
                    try {
                        String errorJson = new String(responseData.data);
                        responseJsonObject = new JSONObject(errorJson);
                        error = responseJsonObject.getString("error_info");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                throw new UnknownErrorException(error);
        }

        return accessCode;
    }

    /**
     * Parses the reply of listSubscriptions: on 200 the payload must be a String holding a JSON
     * array, and an empty array yields an empty list.
     */
    @NonNull static public ArrayList<AccessCode> parseSubscriptionList(@NonNull Pair<Integer, Object> structure)
            throws UnknownErrorException, SubscriptionListNotAllowedException {

        Integer status  = structure.first;
        Object  resultData = structure.second;

        ArrayList<AccessCode> subscriptions;

        switch (status) {
            case HttpURLConnection.HTTP_OK:
            subscriptions = new ArrayList<>();
            JSONArray array = null;
            try { array = new JSONArray((String)resultData); }
            catch (JSONException ex) {
                ex.printStackTrace();
                throw new UnknownErrorException(ex);
            }

            // Any element that is not a JSON object aborts the whole list with
            // UnknownErrorException, whereas ReservationManager.parseReservations skips bad
            // elements.
            for (int i = 0; i < array.length(); i++) {
                try {
                    final JSONObject subscriptionJson = array.getJSONObject(i);
                    // Each entry is an anonymous AccessCode subclass whose initializer calls
                    // fromJson; its return value is not checked, so the entry is added whatever
                    // fromJson returns.
                    subscriptions.add(new AccessCode() {{ fromJson(subscriptionJson); }});

                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new UnknownErrorException(e);
                }
            }

            return subscriptions;
            case 564:
                throw new SubscriptionListNotAllowedException();
            default:
                String error = "";
                if (resultData instanceof NetworkResponse) {
                    JSONObject responseJsonObject;
                    NetworkResponse responseData = (NetworkResponse) resultData;
                    try {
                        String errorJson = new String(responseData.data);
                        responseJsonObject = new JSONObject(errorJson);
                        error = responseJsonObject.getString("error_info");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                throw new UnknownErrorException(error);
        }
    }

    /**
     * Looks up a subscription card by code with an authenticated GET, blocks until a reply is
     * stored, and lets parseSubscription return the AccessCode or throw.
     */
    @Nullable public final AccessCode  fetchSubscriptionInfo(@NonNull final String code) throws UnknownErrorException, SubscriptionCancelledException, JSONException, SubscriptionCardIsUsedException, SubscriptionNoActivatedException, SubscriptionNotExistsException, SubscriptionExpiredException, InvalidParameterException {
        JsonObjectRequest request;
        final Pair<Integer, Object>[] results = new Pair[1];

        StringBuilder builder = new StringBuilder();
        // Uri.encode percent-encodes the code before it replaces %1$s, so characters such as & or
        // spaces stay inside the code parameter.
        String url = String.format(StringHelpers.stringWithSuffix(context, R.string.api_url, builder, "/api/1.0/subscription/info?code=%1$s"), Uri.encode(code));

        // JsonObjectRequest delivers a JSONObject on success, which matches the cast in the 200
        // branch of parseSubscription; both the handler and the error listener write into results.
        request = new JsonObjectRequest(Request.Method.GET, url, null, new ManagerResponseHandler(results, 11), new SubscriptionInfoErrorListener(context, results)) {
            @Override
            public final Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                StringBuilder builder = new StringBuilder("Basic ");
                HeaderUtils.putAuthHeader(SubscriptionManager.this.context, builder, headers, "Authorization");
                return headers;
            }
        };

        // Enqueueing inside the monitor means the synchronized block of
        // SubscriptionInfoErrorListener cannot store and notify until wait() releases the monitor.
        synchronized (results){
            MainApplication.instance.enqueue(request);
            // Wait without a timeout until a result has been stored in the results array.
            try { while (results[0] == null) results.wait();;}
            catch (InterruptedException e) {
                e.printStackTrace();
                // A status of -1 with no payload falls to the default branch of parseSubscription,
                // which throws UnknownErrorException with an empty message.
                results[0] = new Pair<>(-1, null);
            }

            return parseSubscription(results[0]);
        }
    }

    /**
     * Activates the subscription card with the given code for a device or for a location (the
     * other uid is null). Blocks the calling thread until the server answers; the answer is the
     * activated subscription.
     */
    @NonNull public final AccessCode activateSubscription(@NonNull final String code, @Nullable final String deviceUid, @Nullable final String locationUid)
            throws UnknownErrorException, SubscriptionInDifferentLocationException, SubscriptionNotExistsException,
            SubscriptionCancelledException, SubscriptionExpiredException, DeviceAlreadyHasActiveSubscriptionException {
        // The same one-slot mailbox as the other blocking calls, shared with PairResponseListener
        // and SubscriptionActivateErrorListener.
        final Pair<Integer, Object>[] results = new Pair[1];
        // Absent uids are left out of the body rather than sent as null; a JSONException from
        // building the body becomes UnknownErrorException.
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            if (deviceUid != null)
                body.put("device_uid", deviceUid);
            if (locationUid != null)
                body.put("loc_uid", locationUid);
        } catch (JSONException e) {
            throw new UnknownErrorException(e);
        }
        // The URL is the api_url string plus the activate path; the code and uids travel in the
        // JSON body, not the query.
        String url = context.getString(R.string.api_url) + "/api/1.0/subscription/activate";
        SubscriptionActivateJsonRequest request = new SubscriptionActivateJsonRequest(this, url, body,
                new PairResponseListener(results, 10), new SubscriptionActivateErrorListener(context, results));
        // The loop rechecks the slot before each wait(), so a reply stored before waiting begins
        // is still seen.
        synchronized (results) {
            MainApplication.instance.enqueue(request);
            try {
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt leaves (-1, null), which parseLocatedSubscription turns into
                // UnknownErrorException with an empty message.
                results[0] = new Pair<>(-1, null);
            }
            // Here 563 surfaces as SubscriptionInDifferentLocationException and 562 as
            // DeviceAlreadyHasActiveSubscriptionException.
            return parseLocatedSubscription(results[0]);
        }
    }

    /**
     * The subscriptions of a location (GET subscription/list); 564 means the user may not list them.
     * Blocks the calling thread until the server answers.
     */
    @NonNull public final ArrayList<AccessCode> listSubscriptions(@NonNull final String locationUid)
            throws UnknownErrorException, SubscriptionListNotAllowedException {
        final Pair<Integer, Object>[] results = new Pair[1];
        // locationUid is percent-encoded so it stays a single query value.
        String url = context.getString(R.string.api_url) + "/api/1.0/subscription/list?loc_uid=" + Uri.encode(locationUid);
        SubscriptionGetRequest request = new SubscriptionGetRequest(this, url, new ResponseHandler(results, 11),
                new SubscriptionListErrorListener(context, results));
        // Enqueue and wait share one synchronized block, as in the other blocking calls; only a
        // stored result or an interrupt ends the wait.
        synchronized (results) {
            MainApplication.instance.enqueue(request);
            try {
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                results[0] = new Pair<>(-1, null);
            }
            // On 200 the stored payload must be a String, which parseSubscriptionList reads as a
            // JSON array.
            return parseSubscriptionList(results[0]);
        }
    }

    //endregion
}
