/*
 * A form-encoded POST that sends the invitation's uid as the single parameter "uid" and adds an
 * Authorization header built from the context by HeaderUtils.
 */
package account;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import api.StringRequest;
import app.location.CallbackHandler;
import util.HeaderUtils;
import com.sylemex.sentiolibrary.models.Invitation;

public final class AuthenticatedRequest extends StringRequest {
    public final Context context;
    public final Invitation userParams;

    public AuthenticatedRequest(String url, CallbackHandler listener, InvitationCancelListener errorListener, Context context, Invitation invitation) {
        super(Method.POST, url, listener, errorListener);
        this.context = context;
        this.userParams = invitation;
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The builder starts with "Basic " and is handed to HeaderUtils, which fills the
        // "Authorization" entry; each call builds a new map.
        StringBuilder builder = new StringBuilder("Basic ");
        HeaderUtils.addHeader(this.context, builder, headers, "Authorization");
        return headers;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", this.userParams.uid);
        return params;
    }
}
