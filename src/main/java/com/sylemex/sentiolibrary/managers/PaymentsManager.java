/*
 * Fetches payment methods from the server and interprets payment-related responses.
 * fetchPaymentMethods builds an authenticated GET for one location, enqueues it on the
 * application's request queue and blocks the calling thread until a listener fills a shared
 * one-slot array. Each parse or check method takes a (status code, payload) pair. It turns status
 * 200 into a result and any other status into one of the nested checked exceptions, using the
 * server's error text when the payload is a NetworkResponse.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.sylemex.zalnovel.R;

import app.data.ReferenceWrapper;

import database.MainApplication;

import util.HeaderUtils;

import com.android.volley.NetworkResponse;

import api.StringRequest;

import app.requests.CardPaymentSource;
import app.requests.PairResponseListener;

import app.triggers.UploadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentsManager {

    public static final Object lock = new Object();
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    public static PaymentsManager instance;
    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep a shorter-lived context such as an activity reachable.
     */
    public final Context appContext;
    /** Same as appContext (the name some callers read). */
    public final Context context;

    public PaymentsManager(final Context context) {
        appContext = context.getApplicationContext();
        this.context = appContext;
    }

    public static PaymentsManager getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null)
                instance = new PaymentsManager(context);
            return instance;
        }
    }

    /**
     * Non-200 codes map to exceptions: 636 means the payment method limit is reached, and 637 or
     * any other code means an unknown error, carrying the server error text when the payload is
     * NetworkResponse.
     */
    public static CardPaymentSource parsePaymentMethod(final Pair response)
            throws UnknownErrorException, MaxPaymentMethodsReachedException {
        final int code = (int) response.first;
        final Object data = response.second;
        if (code != 200) {
            if (code == 636)
                throw new MaxPaymentMethodsReachedException();
            if (code == 637)
                throw new UnknownErrorException();
            if (data instanceof NetworkResponse)
                throw new UnknownErrorException(new String(((NetworkResponse) data).data));
            throw new UnknownErrorException();
        }
        try {
            // On 200 the payload must be a JSONObject; a JSONException from CardPaymentSource is
            // wrapped as UnknownErrorException.
            final JSONObject json = (JSONObject) data;
            return new CardPaymentSource(json);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new UnknownErrorException(e);
        }
    }

    /**
     * Turns a setup-intent response into an UploadHelper whose primary is setup_intent_id and
     * secondary is setup_intent_client_secret; error statuses map exactly as in
     * parsePaymentMethod.
     */
    public static UploadHelper parseSetupIntent(final Pair response)
            throws UnknownErrorException, MaxPaymentMethodsReachedException {
        final int code = (int) response.first;
        final Object data = response.second;
        if (code != 200) {
            if (code == 636)
                throw new MaxPaymentMethodsReachedException();
            if (code == 637)
                throw new UnknownErrorException();
            if (data instanceof NetworkResponse)
                throw new UnknownErrorException(new String(((NetworkResponse) data).data));
            throw new UnknownErrorException();
        }
        try {
            final UploadHelper helper = new UploadHelper(1, 0);
            final JSONObject json = (JSONObject) data;
            // getString throws JSONException when either key is missing, so a partial response
            // ends as UnknownErrorException instead of a half-filled helper.
            helper.primary = json.getString("setup_intent_id");
            helper.secondary = json.getString("setup_intent_client_secret");
            return helper;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new UnknownErrorException(e);
        }
    }

    /**
     * Returns silently on 200 without reading the payload; 221 means the payment method does not
     * exist, and every other status is an unknown error.
     */
    public static void checkDeletePaymentMethodResponse(final Pair response)
            throws PaymentMethodNotExistException, UnknownErrorException {
        final int code = (int) response.first;
        final Object data = response.second;
        if (code != 200) {
            if (code == 221)
                throw new PaymentMethodNotExistException();
            if (data instanceof NetworkResponse)
                throw new UnknownErrorException(new String(((NetworkResponse) data).data));
            throw new UnknownErrorException();
        }
    }

    public final ArrayList<ReferenceWrapper> fetchPaymentMethods(
            final String locUid
    ) throws UnknownErrorException {
        // Shared with both listeners as the monitor they notify on and the place they store the
        // (status, payload) pair; null means no answer yet.
        final Pair[] results = new Pair[]{null};
        final String url = appContext.getString(R.string.api_url) +
                "/api/1.0/payments/payment_methods?loc_uid=" + locUid;
        final StringRequest request =
                new StringRequest(
                        0,
                        url,
                        new PairResponseListener(results, 8),
                        new PaymentsMethodsErrorListener(appContext, results)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        final HashMap<String, String> headers = new HashMap<>();
                        final StringBuilder auth = new StringBuilder("Basic ");
                        HeaderUtils.putBasicAuthorization(PaymentsManager.this.appContext, auth, headers, "Authorization");
                        return headers;
                    }
                };
        // The request is enqueued before this thread takes the monitor. A listener that runs first
        // would notify with nobody waiting, so the slot is checked before every wait() and a
        // result that is already stored is used at once.
        MainApplication.instance.enqueue(request);
        // Blocks until one of the listeners stores the result and notifies.
        synchronized (results) {
            try {
                // The loop also absorbs spurious wakeups: wait() may return without a notify, and
                // only a non-null slot ends it.
                while (results[0] == null)
                    results.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait records (-1, null). Since -1 is neither 200 nor 634 and the
                // payload is not a NetworkResponse, parsePaymentMethodList throws
                // UnknownErrorException without message.
                results[0] = new Pair<>(-1, null);
            }
            return parsePaymentMethodList(results[0]);
        }
    }

    /**
     * On 200 the payload must be a String holding a JSON array, each element becoming one
     * CardPaymentSource in array order; an empty array yields an empty list. One malformed element
     * discards the whole list.
     */
    public static ArrayList parsePaymentMethodList(final Pair response) throws UnknownErrorException {
        final int code = (int) response.first;
        final Object data = response.second;
        if (code != 200) {
            if (code == 634)
                throw new UnknownErrorException();
            if (data instanceof NetworkResponse) {
                throw new UnknownErrorException(new String(((NetworkResponse) data).data));
            }
            throw new UnknownErrorException();
        }
        try {
            final JSONArray array = new JSONArray((String) data);
            final ArrayList list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject jsonObject = array.getJSONObject(i);
                list.add(new CardPaymentSource(jsonObject));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new UnknownErrorException(e);
        }
    }

    /**
     * Fallback for every failure without its own exception; it carries either server text or the
     * JSON parse error as cause.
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

    public static class MaxPaymentMethodsReachedException extends Exception {
    }

    public static class PaymentMethodNotExistException extends Exception {
    }
}
