/*
 * Reads an invitation reply by pairing the state integer with the first entry of invitations and
 * passing the pair to onSuccess. Any failure hands the raw body to handleResponse instead.
 */
package app.data;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import account.UserLandingCallback;
import api.ResultHandler;
import com.sylemex.sentiolibrary.models.Invitation;
import com.android.volley.Response;

public final class InvitationResponseListener implements Response.Listener {
    public final ResultHandler callback;

    public InvitationResponseListener(UserLandingCallback user) {
        callback = user;
    }

    @Override
    public final void onResponse(Object response) {
        String resp = (String)response;
        ResultHandler cb = callback;
        try {
            JSONObject json = new JSONObject(resp);
            JSONArray invitations = json.getJSONArray("invitations");
            Invitation invitation = new Invitation();
            invitation.parseJson(invitations.getJSONObject(0));
            // The pair holds the state as an Integer first and the parsed invitation second.
            // Entries after the first are not read.
            Pair pair = new Pair(json.getInt("state"), invitation);
            if (cb != null) {
                cb.onSuccess(pair);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cb != null) {
                cb.handleResponse(resp);
            }
        }
    }
}
