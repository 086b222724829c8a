package api;

import com.android.volley.VolleyError;

import app.data.ApiRequest;

import com.android.volley.NetworkResponse;

import org.json.JSONObject;

/**
 * The result from a request to the API.
 */
public final class ApiResult {

    /**
     * States: 1 is new, 2 is success, 3 is failure without details, 4 is a server error with a
     * code and message.
     */
    public int state = 1;
    public com.sylemex.everoulibrary.model.ApiRequest request;
    /**
     * The response body of a successful request.
     */
    public String tag;

    /**
     * If the response contains an error_code field, its value is stored here.
     * Otherwise, 0 is stored.
     *
     * @see #errorInfo #errorInfo
     */
    public int errorCode;

    /**
     * If the response contains an error_info field, its value is stored here.
     * Otherwise, it stays null.
     *
     * @see #errorCode #errorCode
     */
    public String errorInfo;

    /**
     * Initializes a new ApiResult object with empty fields and {@link #state state} 1.
     */
    public ApiResult() {
    }

    /**
     * Initializes a new ApiResult and writes data to {@link #request request}, {@link #tag tag} and {@link #state state} 2.
     *
     * @param request The request.
     * @param tag The response.
     */
    public ApiResult(ApiRequest request, String tag) {
        this.request = request;
        this.tag = tag;
        this.state = 2;
    }

    /**
     * Initializes a new ApiResult and writes data to {@link #request request} and {@link #state state} 3.
     *
     * @param request The request.
     */
    public ApiResult(ApiRequest request) {
        this.request = request;
        this.state = 3;
    }

    /**
     * Accepts a JSONObject, a JSON string or a VolleyError. Only a body with both error_code and
     * error_info gives state 4; everything else gives state 3.
     */
    public static ApiResult parse(Object response) {
        ApiResult result = new ApiResult();
        try {
            JSONObject object = null;
            if (response instanceof JSONObject) {
                object = (JSONObject) response;
            } else if (response instanceof String) {
                try {
                    object = new JSONObject((String) response);
                } catch (Exception ignore) {
                }
            } else if (response instanceof VolleyError) {
                try {
                    NetworkResponse data = ((VolleyError) response).networkResponse;
                    if (data != null) {
                        // The body is decoded with the platform default charset.
                        String res = new String(data.data);
                        object = new JSONObject(res);
                    }
                } catch (Exception ignore) {
                }
            }

            if (object != null && object.has("error_code") && object.has("error_info")) {
                result.state = 4;
                result.errorCode = object.getInt("error_code");
                result.errorInfo = object.getString("error_info");
            } else {
                // Takes the same path as a parse failure, so both end in state 3.
                throw new Exception();
            }
        } catch (Exception e) {
            result.state = 3;
        }
        return result;
    }

}
