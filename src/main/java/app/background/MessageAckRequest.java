/*
 * POST request that acknowledges one message by sending its uid as "msg_uid", with an
 * Authorization header filled by HeaderUtils from the manager's application context. Unlike
 * DeviceUidRequest, it takes Volley success and error listeners directly, so the caller handles
 * the outcome.
 */
package app.background;

import com.sylemex.zalnovel.NotificationManager;

import api.StringRequest;

import util.HeaderUtils;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public final class MessageAckRequest extends StringRequest {

    public final NotificationManager manager;
    public final String msgUid;

    public MessageAckRequest(NotificationManager manager, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String msgUid) {
        super(Method.POST, url, listener, errorListener);

        this.manager = manager;
        this.msgUid = msgUid;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        StringBuilder builder = new StringBuilder("Basic ");

        HeaderUtils.appendAuthorization(manager.appContext, builder, headers, "Authorization");

        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        params.put("msg_uid", msgUid);

        return params;
    }
}
