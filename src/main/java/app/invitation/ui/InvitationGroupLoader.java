/*
 * Fetches cards and invitation groups for a CardTaskHolder by making asynchronous requests
 * blocking. fetchGroup and fetchCardFromNfc enqueue a request on MainApplication's queue and wait
 * on a one-slot Pair array until a listener fills slot 0. They then turn that pair into a result
 * or an exception. fetchCard delegates to CardManager. The waiting methods block the calling
 * thread, so they should not run on the main thread.
 */
package app.invitation.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import app.callback.ResponseHandler;
import app.data.AuthorizedGetRequest;
import app.data.CardInfo;
import app.data.NfcCardFetchErrorListener;
import app.data.UserInvitation;
import app.location.ResponseCallback;
import app.requests.InvitationGroupInfoErrorListener;
import app.requests.InvitationGroupGetRequest;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.models.Card;

import database.MainApplication;

import org.json.JSONException;

public final class InvitationGroupLoader {

    public final CardTaskHolder host;

    public InvitationGroupLoader(CardTaskHolder host) {
        this.host = host;
    }

    public Card fetchCard(
            Context context, CardInfo codeInfo
    ) throws CardManager.UnknownErrorException, CardManager.CardNotExistsException,
            CardManager.NoPermissionsForCardException {
        var cardManager = CardManager.getInstance(context);
        // Only the code from the CardInfo is used; CardManager does the lookup and throws its own
        // exceptions.
        return cardManager.fetchCardInfo(codeInfo.code);
    }

    public UserInvitation fetchGroup(Context context, String uid)
            throws InvitationGroupManager.InvitationGroupNotExistsException, JSONException,
            InvitationGroupManager.UnknownErrorException {
        var groupManager = InvitationGroupManager.getInstance(context);
        var observ = new Pair[1];
        final String url =
                groupManager.context.getString(R.string.api_url) +
                        "/api/1.0/invitation/group/info?invitation_group_uid=" +
                        Uri.encode(uid);
        final InvitationGroupGetRequest request =
                new InvitationGroupGetRequest(groupManager, url, new ResponseHandler(observ, 5),
                        new InvitationGroupInfoErrorListener(groupManager.context, observ));
        // The request is enqueued before the lock is taken, so a listener may fill the slot before
        // wait(). The while loop checks slot 0 first, so that result is not missed.
        MainApplication.instance.enqueue(request);

        synchronized(observ) {
            try {
                while (observ[0] == null)
                    observ.wait();
            } catch(InterruptedException e) {
                // An interrupt ends the wait with (-1, null), which goes to parseGroupFromJson
                // like a real response.
                observ[0] = new Pair<>(-1, null);
            }
            return InvitationGroupManager.parseGroupFromJson(observ[0]);
        }
    }

    public Card fetchCardFromNfc(CardInfo info) throws Card.CardException {
        var holder = new Pair[1];
        var context = host.getContext();
        var cardCode = info.code;
        // CardFetchCallback writes into holder[0]: (-1, card) on success, (0, null) on an
        // exception, or (code, null) on an error.
        var handler = new CardFetchCallback(holder);
        final String url = context.getString(R.string.api_url)
                + "/api/1.0/card/nfc/info?card_code=" + Uri.encode(cardCode);
        final var request =
                new AuthorizedGetRequest(url, new ResponseCallback(
                        2, handler
                ), new NfcCardFetchErrorListener(context, handler), context);
        MainApplication.instance.enqueue(request);
        synchronized(holder) {
            try {
                while (holder[0] == null)
                    holder.wait();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            var result = holder[0];
            int responseCode = (int)result.first;
            var card = (Card)result.second;
            // The code is mapped as follows. -1 returns the card. 590 and 595 throw specific
            // CardExceptions. Anything else, including 0 from onException, throws a plain
            // CardException.
            switch (responseCode) {
                case -1 -> { return card; }
                case 590 -> throw new Card.CardException.CardNotExistsException();
                case 595 -> throw new Card.CardException.NoPermissionCardException();
                default -> throw new Card.CardException();
            }
        }
    }
}
