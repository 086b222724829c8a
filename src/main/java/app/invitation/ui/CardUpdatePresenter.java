package app.invitation.ui;

import com.sylemex.zalnovel.invitations.invitation_groups.NFCDataCardUpdateActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Card;

public final class CardUpdatePresenter {
    public final Card card;
    public final CardUpdateHolder holder;
    public final CardUpdateView activity;

    /**
     * The view must be an NFCDataCardUpdateActivity, and a missing "card" extra throws a
     * NullPointerException when the fields are filled.
     */
    public CardUpdatePresenter(CardUpdateView activity) {
        this.activity = activity;
        this.holder = new CardUpdateHolder(this);
        this.card = (Card) ((ZalnovelActivity) activity).getIntent().getParcelableExtra("card");

        NFCDataCardUpdateActivity act = (NFCDataCardUpdateActivity) activity;
        act.nameEditText.setText(this.card.userName);
        act.lastNameEditText.setText(this.card.userLastName);
        act.emailEditText.setText(this.card.userEmail);
        act.nifEditText.setText(this.card.clockinLegalId);
        act.infoEditText.setText(this.card.clockinAdditionalInfo);
    }
}
