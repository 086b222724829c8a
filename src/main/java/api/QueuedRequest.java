/*
 * Rebuilds an ApiRequest from the current row of a cursor over the api_request_queue table, as
 * RequestQueue.loadPendingRequests does for each pending row. Every column is first copied as a
 * string into one JSONObject, then mapped by column name onto the request fields.
 */
package api;

import android.database.Cursor;

import app.data.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enqueued ApiRequest.
 */
public final class QueuedRequest extends ApiRequest {
    public QueuedRequest(Cursor cursor) {
        JSONObject properties = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            try {
                properties.put(cursor.getColumnName(i), cursor.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        requestId = properties.optString("uid");
        path = properties.optString("api_path");
        query = properties.optString("url_params");
        method = properties.optInt("type");
        if (properties.has("body_params")) {
            try {
                // Body or extra data that is not valid JSON only prints a trace, and the field is
                // left as it was.
                params = new JSONObject(properties.optString("body_params"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (properties.has("extra_data")) {
            try {
                extraJson = new JSONObject(properties.optString("extra_data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        timestamp = properties.optString("datetime");
        label = properties.optString("expiration_date");
        // A row without a retries column gets Integer.MAX_VALUE as its sortOrder.
        sortOrder = properties.optInt("retries", Integer.MAX_VALUE);
        nonce = properties.optString("error_handler");
        completed = properties.optBoolean("processing", false);
        macAddress = properties.optString("group_tag");
    }
}
