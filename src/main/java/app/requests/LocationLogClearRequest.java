/*
 * Posts a location uid and a clear flag as form fields, with a Basic Authorization header from the
 * location manager's application context. The constructor sets clear to 0, so every instance sends
 * the same clear value. Replies go to the response handler and failures go to a
 * LocationCheckResultErrorListener.
 */
package app.requests;

import api.StringRequest;
import app.callback.ResponseHandler;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.LocationManager;

import java.util.HashMap;
import java.util.Map;

public final class LocationLogClearRequest extends StringRequest {
    public final int clear;
    public final String locationUid;
    public final LocationManager locationManager;

    public LocationLogClearRequest(LocationManager locationManager, String url, ResponseHandler handler, LocationCheckResultErrorListener errorListener, String locationUid) {
        super(Request.Method.POST, url, handler, errorListener);
        this.locationManager = locationManager;
        this.locationUid = locationUid;
        this.clear = 0;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.locationManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("loc_uid", this.locationUid);
        // String.valueOf turns the int 0 into "0" for the form map.
        hashMap.put("clear", String.valueOf(this.clear));
        return hashMap;
    }
}
