package app.invitations;

/**
 * Loader of the invitation list screen: the requests go through InvitationManager and their
 * results back to {@link #repository}, the InvitationListPresenter that owns it.
 */
public final class RequestHolder {

    public final InvitationPresenter repository;

    public RequestHolder(InvitationPresenter repository) {
        this.repository = repository;
    }
}
