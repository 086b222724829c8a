/*
 * Fetches the invitations for one location by queuing a request and then blocking the calling
 * thread until a listener fills a one-slot Pair array. That pair is then parsed into the returned
 * list, so the caller stays blocked for the whole round trip.
 */
package account;

import android.content.Context;
import android.util.Pair;

import app.requests.InvitationMyInvitationsRequest;
import app.requests.MyInvitationsErrorListener;
import app.requests.PairResponseListener;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.InvitationManager;

import database.MainApplication;

import java.util.ArrayList;

import org.json.JSONException;

public final class InvitationFetcher {
    public final ArrayList getInvitations(Context context, String locationUid) throws InvitationManager.UnknownErrorException, JSONException {
        InvitationManager invitationManager = InvitationManager.getInstance(context);
        Pair[] json = new Pair[1];
        String apiUrl = invitationManager.appContext.getResources()
                .getString(R.string.api_url);
        InvitationMyInvitationsRequest request = new InvitationMyInvitationsRequest(
                invitationManager,
                String.format(apiUrl + "/api/1.0/myinvitations?%1$s=%2$s", "loc_uid", locationUid),
                new PairResponseListener(json, 5),
                new MyInvitationsErrorListener(invitationManager.appContext, json));
        // Queued before taking the lock; a response that arrives before wait() is seen through
        // the filled slot, so the wait below is skipped.
        MainApplication.instance.enqueue(request);
        ArrayList invitations;
        // Wait for response
        synchronized (json) {
            try {
                // The loop rechecks the slot so that a spurious wakeup cannot end the wait before
                // a response is stored.
                while (json[0] == null) {
                    json.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stores a (-1, null) pair, and parseInvitationList still receives
                // that pair.
                json[0] = new Pair<>(-1, null);
            }
            invitations = InvitationManager.parseInvitationList(json[0]);
        }
        return invitations;
    }
}
