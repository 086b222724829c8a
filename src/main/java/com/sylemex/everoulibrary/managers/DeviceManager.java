/*
 * Sends device and key requests to the backend over Volley and blocks the calling thread until
 * each answer arrives, then turns the HTTP status and body into a return value or a checked
 * exception. Each request method builds a one-slot Pair array and hands it to both its response
 * handler and its error listener. It then queues the request and waits on the array until a
 * handler stores (status, body) in slot 0 and notifies. The static check and parse methods read
 * that pair, and getInstance keeps one shared instance.
 */
package com.sylemex.everoulibrary.managers;

import android.content.Context;
import android.util.Pair;

import com.sylemex.everoulibrary.model.UserAccount;
import com.sylemex.zalnovel.R;

import app.callback.CardResponseHandler;
import app.callback.ConfigResponseHandler;
import app.callback.DeviceActionRequest;
import app.callback.DeviceResponseHandler;
import app.callback.DeviceStatusRequest;
import app.callback.LinkResponseHandler;

import app.data.CursorUser;
import app.data.User;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import com.android.volley.toolbox.StringRequest;

import util.BoolParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    /**
     * Guards the creation of the shared instance in getInstance.
     */
    public static final Object lock = new Object();
    /**
     * Set only by getInstance; objects built with the public constructor are separate from it.
     */
    public static DeviceManager instance;

    public final Context appContext;
    /**
     * Supplies the API key that every request puts in its Basic Authorization header when Volley
     * builds the headers.
     */
    public final UserAccount userInfo;
    /**
     * A queue created and started for this instance; Volley delivers its callbacks on the main
     * thread by default, so the blocking request methods must run on another thread or their wait
     * would never end.
     */
    public final RequestQueue requestQueue;

    public DeviceManager(Context context, User user) {
        appContext = context.getApplicationContext();
        this.userInfo = user;
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the first call builds the instance; later calls return that same object and ignore
     * their context and user arguments.
     */
    public static DeviceManager getInstance(Context context, CursorUser user) {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceManager(context, user);
            }
        }
        return instance;
    }

    /**
     * Maps an action answer to success or an exception: 200 returns, 203 means the device does not
     * exist, and any other status becomes UnknownErrorException. Both the pair and its status must
     * be non-null, since the status is unboxed for the comparisons.
     */
    public static void checkResponse(Pair<Integer, Object> responsePair) throws DeviceNotExistsException, UnknownErrorException {
        Integer responseCode = responsePair.first;
        Object body = responsePair.second;

        if (responseCode == HttpURLConnection.HTTP_OK) {
            return; // no exception
        } else if (responseCode == 203) {
            throw new DeviceNotExistsException();
        } else if (body instanceof NetworkResponse) {
            NetworkResponse error = (NetworkResponse) body;
            if (error.data != null) {
                // The error body becomes the exception message, decoded with the platform default
                // charset; for example, a 500 whose body is an error text throws
                // UnknownErrorException carrying that text.
                String errorString = new String(error.data);
                throw new UnknownErrorException(errorString);
            }
        }

        // Also reached after an interrupt, where the pair is (-1, null).
        throw new UnknownErrorException();
    }

    /**
     * Applies the same mapping as checkResponse to the answer of updateOriginKey.
     */
    public static void checkUpdateResponse(Pair<Integer, Object> responsePair) throws UnknownErrorException, DeviceNotExistsException {
        Integer responseCode = responsePair.first;
        Object body = responsePair.second;

        if (responseCode == HttpURLConnection.HTTP_OK) {
            return; // no exception
        } else if (responseCode == 203) {
            throw new DeviceNotExistsException();
        } else if (body instanceof NetworkResponse) {
            NetworkResponse error = (NetworkResponse) body;
            if (error.data != null) {
                String errorString = new String(error.data);
                throw new UnknownErrorException(errorString);
            }
        }

        throw new UnknownErrorException();
    }

    /**
     * Turns a key request answer into DeviceKeys. A 200 body must be a JSON String with the string
     * fields bluetooth_id and packet; a missing field or bad JSON is wrapped in
     * UnknownErrorException. Statuses 513 and 518, and 203 or 204, map to their own exceptions.
     * Anything else, including the -1 set after an interrupt, becomes UnknownErrorException.
     */
    public static DeviceKeys parseKeyResponse(Pair<Integer, Object> responsePair)
            throws UnknownErrorException, DeviceNotExistsException,
            IncorrectBluetoothKeyException, DeviceTypeUpdateNotAllowedException {
        Integer responseCode = responsePair.first;
        Object body = responsePair.second;

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                // everything is ok, parse the response and return bluetooth id and packet
                JSONObject keysObj = new JSONObject((String) body);
                String bluetoothId = keysObj.getString("bluetooth_id");
                String packet = keysObj.getString("packet");
                return new DeviceKeys(bluetoothId, packet);
            } catch (JSONException e) {
                throw new UnknownErrorException(e);
            }
        } else if (responseCode == 513) {
            throw new IncorrectBluetoothKeyException();
        } else if (responseCode == 518) {
            throw new DeviceTypeUpdateNotAllowedException();
        } else if (responseCode == 203 || responseCode == 204) {
            throw new DeviceNotExistsException();
        }

        throw new UnknownErrorException();
    }

    /**
     * Posts a device action for uid, with any pause uids, and blocks until the answer arrives,
     * then lets checkResponse judge it.
     */
    public void performAction(final String uid, Integer action,Integer originDeviceId,Integer relationDeviceId, final String... pauseUids) throws UnknownErrorException, DeviceNotExistsException {
        // build the url and initialize responseHandler also
        String url = appContext.getString(R.string.api_url) + "/api/1.0/device/action_mobile";
        // A one-slot holder shared with both handlers; slot 0 stays null until a handler stores
        // (status, body) and notifies on this array.
        final Pair[] pairs = new Pair[1];
        ConfigResponseHandler responseHandler = new ConfigResponseHandler(pairs, 0);
        DeviceActionRequest errorHandler = new DeviceActionRequest(appContext, pairs);

        // build the request and add to the request queue
        DeviceStatusRequest jsonRequest = new DeviceStatusRequest(this, url, responseHandler,
                errorHandler, uid, action, pauseUids);
        requestQueue.add(jsonRequest);

        // wait for response
        synchronized (pairs) {
            try {
                // Looping on the slot, rather than a single wait, lets an answer stored before
                // this lock is taken end the wait at once, and it guards against spurious wakeups.
                while (pairs[0] == null)
                    pairs.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt is treated as a failed request: status -1 with no body, which
                // checkResponse turns into a bare UnknownErrorException.
                pairs[0] = new Pair<>(-1, null);
            }
            //now check response
            checkResponse(pairs[0]);
        }
    }

    /**
     * Asks the backend for a new brain key and blocks until parseKeyResponse reads the answer. The
     * arguments go by position to BrainNewKeyRequest, so btId is sent as room_uid, accessToken as
     * gen_key and encryptedBluetoothId as packet.
     */
    public final DeviceKeys requestNewBrainKey(final String brainUid, final String btId, final String accessToken,
                                          final String encryptedBluetoothId)
            throws IncorrectBluetoothKeyException, DeviceNotExistsException,
            UnknownErrorException, DeviceTypeUpdateNotAllowedException {
        // build the url and initialize responseHandler also
        String url = appContext.getString(R.string.api_url) + "/api/1.0/brain/new_key";
        final Pair[] pairs = new Pair[1];
        DeviceResponseHandler responseHandler = new DeviceResponseHandler(pairs, 0);
        BrainNewKeyErrorListener errorHandler = new BrainNewKeyErrorListener(appContext, pairs);

        // build the request and add to the request queue
        BrainNewKeyRequest jsonRequest = new BrainNewKeyRequest(
                this, url, responseHandler, errorHandler, brainUid, btId,
                accessToken, encryptedBluetoothId);
        requestQueue.add(jsonRequest);

        // wait for response
        synchronized (pairs) {
            try {
                while (pairs[0] == null)
                    pairs.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Status -1 matches no case in parseKeyResponse and ends in UnknownErrorException.
                pairs[0] = new Pair<>(-1, null);
            }
            // parse response
            return parseKeyResponse(pairs[0]);
        }
    }

    /**
     * Asks for a new device key and blocks until parseKeyResponse reads the answer. Each optional
     * argument is left out of the form when null. deviceUid is sent as room_uid,
     * encryptedBluetoothId as gen_key, deviceType as type and referenceDeviceId as button_type,
     * the integers as decimal text.
     */
    public final DeviceKeys requestNewDeviceKey(final String uid, final String deviceUid,
                                          final String encryptedBluetoothId, final String packet,
                                          final Integer deviceType, final Integer referenceDeviceId)
            throws IncorrectBluetoothKeyException, DeviceNotExistsException,
            UnknownErrorException, DeviceTypeUpdateNotAllowedException {
        // build the url and initialize responseHandler also
        String url = appContext.getString(R.string.api_url) + "/api/1.0/device/new_key";
        final Pair[] pairs = new Pair[1];
        LinkResponseHandler responseHandler = new LinkResponseHandler(pairs, 0);
        DeviceNewKeyErrorListener errorHandler = new DeviceNewKeyErrorListener(appContext, pairs);

        // build the request and add to the request queue
        StringRequest jsonRequest = new StringRequest(1, url, responseHandler, errorHandler) {
            // The key is read from userInfo each time Volley asks for the headers.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + userInfo.apikey);
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                if (deviceUid != null)
                    params.put("room_uid", deviceUid);
                if (encryptedBluetoothId != null)
                    params.put("gen_key", encryptedBluetoothId);
                if (packet != null)
                    params.put("packet", packet);
                if (deviceType != null)
                    params.put("type", Integer.toString(deviceType));
                if (referenceDeviceId != null)
                    params.put("button_type", Integer.toString(referenceDeviceId));
                return params;
            }
        };
        requestQueue.add(jsonRequest);

        // wait for response
        synchronized (pairs) {
            try {
                while (pairs[0] == null)
                    pairs.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                pairs[0] = new Pair<>(-1, null);
            }
            //parse response
            return parseKeyResponse(pairs[0]);
        }
    }

    /**
     * Posts the origin device uid and its key for a device uid, then blocks until
     * checkUpdateResponse accepts the answer; all three fields are always put in the form.
     */
    public final void updateOriginKey(final String uid, final String externalDevice,
                                 final String externalKey)
            throws DeviceNotExistsException, UnknownErrorException {
        // build the url and initialize responseHandler also
        String url = appContext.getString(R.string.api_url) + "/api/1.0/device/origin/key/update";
        final Pair[] pairs = new Pair[1];
        CardResponseHandler responseHandler = new CardResponseHandler(pairs, 0);
        DeviceOriginKeyUpdateErrorListener errorHandler = new DeviceOriginKeyUpdateErrorListener(appContext, pairs);

        // build the request and add to the request queue
        StringRequest jsonRequest = new StringRequest(1, url, responseHandler, errorHandler) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + userInfo.apikey);
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid); // device uid
                params.put("origin", externalDevice); // external device uid
                params.put("origin_key", externalKey); // external device key
                return params;
            }
        };
        requestQueue.add(jsonRequest);

        // wait for response
        synchronized (pairs) {
            try {
                while (pairs[0] == null)
                    pairs.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                pairs[0] = new Pair<>(-1, null);
            }
            //now check response
            checkUpdateResponse(pairs[0]);
        }
    }

    /**
     * Key material returned by parseKeyResponse, with both server strings converted to bytes by
     * BoolParser.parse.
     */
    public static final class DeviceKeys {
        public final byte[] bluetoothId;
        public final byte[] packet;

        public DeviceKeys(String bluetoothId, String packet) {
            this.bluetoothId = BoolParser.parse(bluetoothId);
            this.packet = BoolParser.parse(packet);
        }
    }

    /**
     * Thrown by parseKeyResponse for status 518.
     */
    public static class DeviceTypeUpdateNotAllowedException extends Exception {
    }

    /**
     * Thrown by parseKeyResponse for status 513.
     */
    public static class IncorrectBluetoothKeyException extends Exception {
    }

    /**
     * Carries the server's error text, a wrapped JSONException, or nothing.
     */
    public static class UnknownErrorException extends Exception {
        public UnknownErrorException() {
        }

        public UnknownErrorException(Exception e) {
            super(e);
        }

        public UnknownErrorException(String string) {
            super(string);
        }
    }

    /**
     * Thrown for status 203, and also for 204 in key answers.
     */
    public static class DeviceNotExistsException extends Exception {
    }

    public static class UnknownDeviceValidateErrorException extends Exception {
    }

    public static class DeviceAlreadyUpdatedException extends Exception {
    }

    public static class DeviceAlreadyLinkedException extends Exception {
    }
}
