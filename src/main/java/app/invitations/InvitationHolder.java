package app.invitations;

import androidx.annotation.NonNull;

import com.sylemex.sentiolibrary.models.Invitation;

/**
 * Holds the invitations list of the sub-invitations screen, with the callback it was given.
 */
public final class InvitationHolder {


    public final InvitationCallback listener;
    // The same screen under the names the loading tasks read.
    public final InvitationCallback callback;
    public final InvitationCallback view;
    // data
    public java.util.ArrayList<Invitation> invitations;

    /**
     * Creates an instance.
     *
     * @param listener the invitation callback
     */
    public InvitationHolder(@NonNull final InvitationCallback listener) {
        super();
        this.listener = listener;
        this.callback = listener;
        this.view = listener;
    }
}
