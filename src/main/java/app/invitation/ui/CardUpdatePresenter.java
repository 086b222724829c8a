/*
 * Takes the card from the activity's "card" extra and fills the NFC update form with its holder
 * fields. On save it writes the normalized form values back into that same Card object and
 * enqueues an update request. Responses pass through JsonResponseHandler, and errors through
 * NfcCardUpdateErrorListener, to a CardUpdateCallback that shows the result.
 */
package app.invitation.ui;

import com.sylemex.zalnovel.invitations.invitation_groups.NFCDataCardUpdateActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.zalnovel.R;

import app.callbacks.JsonResponseHandler;
import app.data.CardUpdateRequest;
import app.data.NfcCardUpdateErrorListener;
import database.MainApplication;

public final class CardUpdatePresenter {
    public final Card card;
    public final CardUpdateHolder holder;
    public final CardUpdateView activity;

    public CardUpdatePresenter(CardUpdateView activity) {
        this.activity = activity;
        this.holder = new CardUpdateHolder(this);
        // The extra must be present: a null card fails with a NullPointerException when the form
        // is filled below.
        this.card = (Card) ((ZalnovelActivity) activity).getIntent().getParcelableExtra("card");

        // The view must be an NFCDataCardUpdateActivity, since its edit fields are set directly.
        NFCDataCardUpdateActivity act = (NFCDataCardUpdateActivity) activity;
        act.nameEditText.setText(this.card.userName);
        act.lastNameEditText.setText(this.card.userLastName);
        act.emailEditText.setText(this.card.userEmail);
        act.nifEditText.setText(this.card.clockinLegalId);
        act.infoEditText.setText(this.card.clockinAdditionalInfo);
    }

    /**
     * Sends the card holder's data of the form to the server (card/nfc/update) as the card's
     * fields; empty fields are left out. The outcome is shown by {@link CardUpdateCallback}.
     */
    public final void save(String name, String lastName, String email, String legalId, String additionalInfo) {
        final var context = ((ZalnovelActivity) this.activity).getApplicationContext();
        final var callback = new CardUpdateCallback(this.holder);
        // The card is changed in place before the request is sent, so it keeps the new values even
        // if the request fails.
        this.card.userName = emptyToNull(name);
        this.card.userLastName = emptyToNull(lastName);
        this.card.userEmail = emptyToNull(email);
        this.card.clockinLegalId = emptyToNull(legalId);
        this.card.clockinAdditionalInfo = emptyToNull(additionalInfo);
        final String url = context.getString(R.string.api_url) + "/api/1.0/card/nfc/update";
        MainApplication.instance.enqueue(new CardUpdateRequest(url, new JsonResponseHandler(callback),
                new NfcCardUpdateErrorListener(context, callback), context, this.card));
    }

    private static String emptyToNull(String value) {
        // Trims the value and turns blank input into null: "  Ana " becomes "Ana", while "   " and
        // null both become null.
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
