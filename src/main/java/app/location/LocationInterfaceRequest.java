/*
 * POST request that sends a location's uid and the code of its main window type as parameters. Its
 * Authorization header is built from the context. The listener and response parser go to the
 * superclass, which handles the reply.
 */
package app.location;

import android.content.Context;

import util.ResponseParser;

import api.StringRequest;

import util.HeaderUtils;

import com.sylemex.sentiolibrary.models.Location;

import java.util.HashMap;
import java.util.Map;

public final class LocationInterfaceRequest extends StringRequest {
    public final Context context;
    public final Location location;

    public LocationInterfaceRequest(String url, LocationCacheCallback2 listener, ResponseParser responseParser, Context context, Location location) {
        super(Method.POST, url, listener, responseParser);
        this.context = context;
        this.location = location;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        // The builder starts with "Basic " and is handed to appendAuthorization with the map and
        // header name, so the returned map holds only what that call adds.
        StringBuilder A = new StringBuilder("Basic ");
        HeaderUtils.appendAuthorization(this.context, A, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap hashMap = new HashMap();
        Location location = this.location;
        hashMap.put("loc_uid", location.uid);
        // The type is sent as its numeric code in decimal text; for example, code 3 is sent as
        // "3".
        hashMap.put("interface_type", String.valueOf(location.getMainWindowType().code));
        return hashMap;
    }
}
