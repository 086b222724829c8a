/*
 * Volley POST that sends a room's uid and, when given, its type code as form fields. It adds a
 * Basic Authorization header built from the RoomManager's context and passes the text reply to the
 * listener.
 */
package app.requests;

import com.android.volley.Response;
import com.sylemex.sentiolibrary.managers.RoomManager;
import com.sylemex.sentiolibrary.models.Room;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import util.HeaderUtils;

/**
 * POST updating a room (room/update): its uid and the code of its room type.
 */
public final class RoomSaveRequest extends StringRequest {
    public final RoomManager manager;
    public final String uid;
    public final Room.RoomType roomType;

    public RoomSaveRequest(RoomManager manager, String url, Response.Listener listener, Response.ErrorListener errorListener, String uid, Room.RoomType roomType) {
        super(Method.POST, url, listener, errorListener);
        this.manager = manager;
        this.uid = uid;
        this.roomType = roomType;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        HeaderUtils.putAuthHeader(manager.context, new StringBuilder("Basic "), headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", this.uid);
        // The room type is optional: a null value leaves out the "type" field, and otherwise its
        // code is sent as text, so a code of 3 is sent as "3".
        if (this.roomType != null) {
            params.put("type", String.valueOf(this.roomType.code));
        }
        return params;
    }
}
