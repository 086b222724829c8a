package app.invitations;

/**
 * Presenter of an invitations screen; implemented by InvitationListPresenter.
 */
public interface InvitationPresenter { }
