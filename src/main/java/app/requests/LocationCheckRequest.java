/*
 * Sends an authenticated GET with no body through Volley's JsonObjectRequest, and the parsed JSON
 * object goes to the pair listener. The error callback is a LocationLogRequest, whose onError
 * stores the parsed error and network response in slot 0 of its shared array and notifies the
 * waiting thread.
 */
package app.requests;

import account.PairResponseListener;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.LocationManager;

import java.util.HashMap;
import java.util.Map;

public final class LocationCheckRequest extends JsonObjectRequest {
    public final LocationManager locationManager;

    public LocationCheckRequest(LocationManager locationManager, String url, PairResponseListener listener, LocationLogRequest locationLogRequest) {
        super(Request.Method.GET, url, null, listener, locationLogRequest);
        this.locationManager = locationManager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.locationManager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }
}
