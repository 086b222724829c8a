/*
 * POST request that renames a room by sending the room's uid and the separately supplied new name.
 * Its Authorization header is built from the context. The two callbacks go to the superclass to
 * handle the reply.
 */
package app.location;

import android.content.Context;

import api.StringRequest;

import util.HeaderUtils;

import com.sylemex.sentiolibrary.models.Room;

import java.util.HashMap;
import java.util.Map;

public final class RoomRenameRequest extends StringRequest {
    public final Context context;
    public final String name;
    public final Room room;

    public RoomRenameRequest(String url, RoomCreateCallback roomCreateCallback, VolleyCallback volleyCallback, Context context, Room room, String name) {
        super(Method.POST, url, roomCreateCallback, volleyCallback);
        this.context = context;
        this.room = room;
        this.name = name;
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
        // The uid comes from the room object, while the name is the constructor argument rather
        // than room.name, so the room is not changed here.
        hashMap.put("uid", this.room.uid);
        hashMap.put("name", this.name);
        return hashMap;
    }
}
