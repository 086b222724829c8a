package api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.data.User;

import com.sylemex.zalnovel.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Cloud call of the older screens (watch, thermostat, BLE key exchange), named by an operation
 * code: execute(code, key1, value1, key2, value2, ...). The code picks the API path; the pairs go as
 * form parameters of a POST with the user's Basic Authorization, or as the query of a GET for the
 * reads the other clients also make with GET (201, 320, 1000). Operation 901 (watch avatar) takes
 * positional values (type, Base64 image, watch uid) and 1001 (thermostat programme) a JSON text.
 * The outcome reaches the main thread: onSuccess for HTTP 200, onFailure with the body for any
 * other status, onConnectionError when no answer came. By default these hand over to
 * cacheLocationResponse, handleErrorResponse and onRequestFailed, the names most callers override.
 */
public class ZalnovelApiTask extends AsyncTask<String, Void, String> {

    public final Context context;
    /**
     * HTTP status of the answer, -1 while there is none.
     */
    public int statusCode = -1;

    public ZalnovelApiTask(Context context) {
        this.context = context;
    }

    /**
     * API path (after /api/1.0/) of an operation code, or null for a code this client does not know.
     */
    public static String pathFor(int code) {
        // A code not listed gives null; doInBackground then sends nothing, and the caller gets
        // onRequestFailed.
        switch (code) {
            case 201:
                return "location/info/new";
            case 303:
                return "watch/remove";
            case 308:
                return "device/new_key";
            case 310:
                return "device/log";
            case 318:
                return "device/update";
            case 319:
                return "device/change_consumption_state";
            case 320:
                return "device/ble/key";
            case 321:
                return "device/origin/key/update";
            case 403:
                return "device/log/delete";
            case 604:
                return "brain/new_key";
            case 606:
                return "brain/reboot";
            case 610:
                return "brain/pairing";
            case 611:
                return "vision/voice_call";
            case 900:
                return "watch/update";
            case 901:
                return "watch/avatar";
            case 906:
                return "watch/security/zone/create";
            case 907:
                return "watch/security/zone/remove";
            case 1000:
                return "thermostat/programming/info";
            case 1001:
                return "thermostat/programming/update";
            default:
                return null;
        }
    }

    /**
     * True for the reads sent as GET with the pairs in the query string.
     */
    public static boolean isGet(int code) {
        // Only these three go as GET; every other known code is a POST, so a new read must be
        // added here as well.
        return code == 201 || code == 320 || code == 1000;
    }

    /**
     * Request body of the call: URL-encoded form pairs, or the JSON text of operation 1001.
     */
    public static String bodyFor(int code, String[] params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params[1] is sent unencoded as the JSON body; without it the body is empty.
        if (code == 1001) {
            return params.length > 1 ? params[1] : "";
        }
        if (code == 901) {
            String[] names = {"type", "avatar", "uid"};
            // Values map by position: params[1] type, params[2] avatar, params[3] uid; extra
            // values are ignored and missing ones leave their names out.
            for (int i = 1; i < params.length && i <= names.length; i++) {
                appendPair(body, names[i - 1], params[i]);
            }
            return body.toString();
        }
        // Pairs start at params[1]; a trailing key with no value is dropped, so ("906", "a", "1",
        // "b") sends only a=1.
        for (int i = 1; i + 1 < params.length; i += 2) {
            appendPair(body, params[i], params[i + 1]);
        }
        return body.toString();
    }

    public static void appendPair(StringBuilder body, String key, String value) throws Exception {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(key, "UTF-8"));
        body.append('=');
        // A null value is sent as an empty value, not left out.
        body.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // A code that is not a number throws here and ends in the catch, so it reaches
            // onConnectionError.
            int code = Integer.parseInt(params[0]);
            String path = pathFor(code);
            if (path == null) {
                Log.w("ZalnovelApiTask", "Unknown operation " + code);
                return null;
            }
            String form = bodyFor(code, params);
            boolean get = isGet(code);
            String address = context.getString(R.string.api_url) + "/api/1.0/" + path;
            // An empty form adds no "?" to the address.
            if (get && !form.isEmpty()) {
                address = address + "?" + form;
            }
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod(get ? "GET" : "POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Authorization", "Basic " + User.getApiKey(context));
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", code == 1001
                        ? "application/json; charset=utf-8"
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Waits for the reply; the 15 s connect and 30 s read timeouts end in the catch.
            statusCode = connection.getResponseCode();
            // For statuses of 400 and up the body is on the error stream, which getInputStream
            // does not return.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // With no body the result is an empty string, not null, so the caller still gets
            // onSuccess or onFailure.
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    data.write(buffer, 0, read);
                }
                in.close();
            }
            return new String(data.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so onPostExecute counts it as no answer even when a status was read before the
            // failure.
            statusCode = -1;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response == null || statusCode == -1) {
            onConnectionError();
        } else if (statusCode == 200) {
            onSuccess(response);
        } else {
            onFailure(response);
        }
    }

    /**
     * A subclass overriding onSuccess replaces the call to cacheLocationResponse; the same holds
     * for the other two.
     */
    public void onSuccess(String response) {
        cacheLocationResponse(response);
    }

    public void onFailure(String response) {
        handleErrorResponse(response);
    }

    public void onConnectionError() {
        onRequestFailed();
    }

    /**
     * The call answered 200; response is its body.
     */
    public void cacheLocationResponse(String response) {
    }

    /**
     * The call answered another status; response is its body.
     */
    public void handleErrorResponse(String response) {
    }

    /**
     * No answer came (no connection, timeout, unknown operation).
     */
    public void onRequestFailed() {
    }
}
