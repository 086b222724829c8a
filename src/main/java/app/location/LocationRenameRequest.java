/*
 * POST request that renames a location by sending its uid and name as parameters. It carries an
 * Authorization header built from the context. The save listener and callback listener go to the
 * superclass for the reply.
 */
package app.location;

import android.content.Context;

import app.callbacks.CallbackListener;

import api.StringRequest;

import util.HeaderUtils;

import com.sylemex.everoulibrary.model.LocationData;
import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class LocationRenameRequest extends StringRequest {
    public final Context context;
    public final Location location;

    public LocationRenameRequest(String url, LocationSaveListener locationSaveListener, CallbackListener callbackListener, Context context, Location location) {
        super(Method.POST, url, locationSaveListener, callbackListener);
        this.context = context;
        this.location = location;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        // The "Basic " prefix and the empty map are filled by appendAuthorization, so the headers
        // are exactly what that call puts under "Authorization".
        StringBuilder A = new StringBuilder("Basic ");
        HeaderUtils.appendAuthorization(this.context, A, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap hashMap = new HashMap();
        // Both values are read from the location when getParams runs, not when the request is
        // built, so a later change to the name is still sent.
        LocationData location = this.location;
        hashMap.put("loc_uid", location.uid);
        hashMap.put("name", location.name);
        return hashMap;
    }
}
