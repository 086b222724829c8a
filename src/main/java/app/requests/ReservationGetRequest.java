/*
 * Sends an authenticated GET through Volley's JsonArrayRequest, so the listener receives the reply
 * as a JSON array; the null argument means no request body. The header helper gets the reservation
 * manager's context field, not an appContext field.
 */
package app.requests;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonArrayRequest;
import util.HeaderUtils;

import com.android.volley.Request;
import com.sylemex.sentiolibrary.managers.ReservationManager;

import java.util.HashMap;
import java.util.Map;

public final class ReservationGetRequest extends JsonArrayRequest {
    public final ReservationManager reservationManager;

    public ReservationGetRequest(ReservationManager reservationManager, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, null, listener, errorListener);
        this.reservationManager = reservationManager;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.putAuthorization(this.reservationManager.context, builder, hashMap, "Authorization");
        return hashMap;
    }
}
