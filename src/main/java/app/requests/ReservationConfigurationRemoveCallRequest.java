/*
 * Posts a room uid as the only form field, with a Basic Authorization header from the reservation
 * configuration manager's application context. The reply goes to the card response handler and
 * failures go to a ReservationConfigurationRemoveErrorListener.
 */
package app.requests;

import api.StringRequest;
import app.callback.CardResponseHandler;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;

import java.util.HashMap;
import java.util.Map;

public final class ReservationConfigurationRemoveCallRequest extends StringRequest {
    public final String roomUid;
    public final ReservationConfigurationManager manager;

    public ReservationConfigurationRemoveCallRequest(ReservationConfigurationManager reservationConfigurationManager, String url, CardResponseHandler handler, ReservationConfigurationRemoveErrorListener errorListener, String roomUid) {
        super(Request.Method.POST, url, handler, errorListener);
        this.manager = reservationConfigurationManager;
        this.roomUid = roomUid;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.manager.appContext, builder, hashMap, "Authorization");
        return hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The field name is room_uid, the same as in the create request; a null uid is still put.
        hashMap.put("room_uid", this.roomUid);
        return hashMap;
    }
}
