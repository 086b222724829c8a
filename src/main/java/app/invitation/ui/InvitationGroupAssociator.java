/*
 * Associates a card with an invitation group by enqueuing a request with the card code and group
 * uid, then blocking the calling thread until the response or error handler fills a shared
 * one-element Pair array. That pair then goes to InvitationGroupManager.checkRoomResponse, which
 * may throw the declared exceptions.
 */
package app.invitation.ui;

import android.content.Context;
import android.util.Pair;

import app.callback.DeviceResponseHandler;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Card;
import app.data.UserInvitation;
import database.MainApplication;
import app.requests.InvitationGroupAssociateErrorListener;
import app.requests.InvitationGroupCardRequest;

public final class InvitationGroupAssociator {
    public InvitationGroupAssociator() {
    }

    public final void associate(Context context, Card card, UserInvitation group) throws LocationManager.RoomNotExistsException, CardManager.CardNotExistsException, InvitationGroupManager.UnknownErrorException {
        InvitationGroupManager instance = InvitationGroupManager.getInstance(context);
        String cardCode = card.code;

        String groupUid = group.uid;
        // This array is both the result slot shared with the handlers and the monitor waited on
        // below.
        Pair[] response = new Pair[1];
        StringBuilder sb = new StringBuilder();

        String url =
                instance.context.getString(R.string.api_url) + "/api/1.0/invitation/group/associate";

        MainApplication.instance.enqueue(
                new InvitationGroupCardRequest(
                        instance,
                        url,
                new DeviceResponseHandler(response, 4),
                        new InvitationGroupAssociateErrorListener(instance.context, response),
                        cardCode,
                        groupUid
                )
        );

        // Wait for the request callbacks to fill in the result
        synchronized (response) {
            try {
                // Waits until a callback has filled the slot, even if it did so before this point.
                while (response[0] == null)
                    response.wait();
            } catch (InterruptedException e) {
                // On interruption, error code -1 with a null value is stored as the result, so
                // checkRoomResponse still gets a pair to check.
                Integer errorCode = -1;
                response[0] = new Pair(errorCode, null);
            }
            // Runs only after response[0] is set, whether by a handler or by the interrupt path.
            InvitationGroupManager.checkRoomResponse(response[0]);
        }
    }

}
