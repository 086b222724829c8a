/*
 * POST request whose only parameter is the room's uid, plus an Authorization header built from the
 * context. The reply goes to the callback handler and the ApiRequest passed to the superclass.
 */
package app.location;

import android.content.Context;

import api.ApiRequest;
import api.StringRequest;

import util.HeaderUtils;

import com.sylemex.sentiolibrary.models.Room;

import java.util.HashMap;
import java.util.Map;

public final class RoomUidRequest extends StringRequest {
    public final Context context;
    public final Room room;

    public RoomUidRequest(String url, CallbackHandler callbackHandler, ApiRequest apiRequest, Context context, Room room) {
        super(Method.POST, url, callbackHandler, apiRequest);
        this.context = context;
        this.room = room;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap hashMap = new HashMap();
        StringBuilder A = new StringBuilder("Basic ");
        HeaderUtils.appendAuthorization(this.context, A, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap hashMap = new HashMap();
        // room.uid is read when getParams runs, so the room must not be null at that point.
        hashMap.put("uid", this.room.uid);
        return hashMap;
    }
}
