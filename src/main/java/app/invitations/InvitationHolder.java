package app.invitations;

import androidx.annotation.NonNull;

import com.sylemex.sentiolibrary.models.Invitation;

/**
 * Holds the invitations list and an AccountUpdater, with the callback it was given.
 */
public final class InvitationHolder {


    public final InvitationCallback listener;
    // data
    public java.util.ArrayList<Invitation> invitations;

    public final AccountUpdater adapter;

    /**
     * Creates an instance.
     *
     * @param listener the invitation callback
     */
    public InvitationHolder(@NonNull final InvitationCallback listener) {
        super();
        this.listener = listener;
        this.adapter = new AccountUpdater();
    }
}
