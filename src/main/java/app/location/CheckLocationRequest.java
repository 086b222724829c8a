/*
 * POST string request that checks a location: it sends the location uid and a clear flag as form
 * parameters, and adds the same Basic Authorization header handling as the other location
 * requests.
 */
package app.location;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;
import api.StringRequest;
import util.HeaderUtils;
import app.background.ResponseHandler;

public final class CheckLocationRequest extends StringRequest {
    public final Context context;
    public final String locUid;
    /**
     * clear is sent as its decimal text, so 0 becomes "0" and 1 becomes "1".
     */
    public final int clear;

    public CheckLocationRequest(String url,
                                ResponseHandler responseHandler,
                                ApiRequest errorListener,
                                Context context,
                                String locUid,
                                int clear) {
        super(Method.POST, url, responseHandler, errorListener);
        this.context = context;
        this.locUid = locUid;
        this.clear = clear;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putBasicAuth(context, builder, headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("loc_uid", locUid);
        params.put("clear", String.valueOf(clear));
        return params;
    }
}
