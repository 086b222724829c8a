/*
 * Reports the result of a card update as a short toast on the NFC card update activity, which it
 * reaches through the holder's presenter. Server error codes pick the message, and success or an
 * exception each show one fixed message.
 */
package app.invitation.ui;

import android.widget.Toast;

import api.ResultHandler;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.NFCDataCardUpdateActivity;
import com.sylemex.sentiolibrary.models.Card;

public final class CardUpdateCallback extends ResultHandler {
    public final CardUpdateHolder holder;

    public CardUpdateCallback(CardUpdateHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        CardUpdateHolder holder = this.holder;
        // Error codes map to messages: 501 gives email-already-exists, 590 gives invalid-card, 607
        // gives the generic error, and any other code gives unknown-error.
        if (errorCode != 501) {
            if (errorCode != 590) {
                if (errorCode != 607) {
                    Toast.makeText((NFCDataCardUpdateActivity) holder.parent.activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText((NFCDataCardUpdateActivity) holder.parent.activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText((NFCDataCardUpdateActivity) holder.parent.activity, R.string.error_590_invalid_card, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText((NFCDataCardUpdateActivity) holder.parent.activity, R.string.error_501_email_already_exists, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(Object result) {
        Card card = (Card)result;
        // The same "updated" message appears whatever the returned card holds.
        Toast.makeText((NFCDataCardUpdateActivity) this.holder.parent.activity, R.string.updated, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onException(Object error) {
        // Shows the same message as an unmapped error code.
        Toast.makeText((NFCDataCardUpdateActivity) this.holder.parent.activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }
}
