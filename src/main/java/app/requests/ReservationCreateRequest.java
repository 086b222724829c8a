/*
 * Creates a reservation by POSTing four string parameters, room, user, begin and end, which are
 * passed through unchanged. It adds an Authorization header built from the reservation manager's
 * context, and failures reach a ReservationCreateErrorListener.
 */
package app.requests;

import api.StringRequest;
import app.callback.LinkResponseHandler;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.managers.ReservationManager;

import java.util.HashMap;
import java.util.Map;

public final class ReservationCreateRequest extends StringRequest {

    public final String roomUid;

    public final String userUid;

    public final String begin;

    public final String end;

    public final ReservationManager reservationManager;

    public ReservationCreateRequest(ReservationManager manager, String url, LinkResponseHandler responseListener, ReservationCreateErrorListener errorListener, String roomUid, String userUid, String begin, String end) {
        super(Method.POST, url, responseListener, errorListener);
        this.reservationManager = manager;
        this.roomUid = roomUid;
        this.userUid = userUid;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        builder.append("Basic ");
        // This uses the manager's context field, not the appContext that the other requests use.
        HeaderUtils.putAuthHeader(reservationManager.context, builder, headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        // All four keys are always present, and a null argument becomes a null map value. Begin
        // and end are sent as given, with no check of their format or order here.
        HashMap<String, String> params = new HashMap<>();
        params.put("room_uid", roomUid);
        params.put("user_uid", userUid);
        params.put("begin", begin);
        params.put("end", end);
        return params;
    }
}
