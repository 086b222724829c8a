package app.invitation.ui;

/**
 * The presenter side of the invitation group creation screen, as seen by
 * {@link InvitationGroupApi}; implemented by {@link GroupCreationPresenter}.
 */
public interface GroupCreationContract { }
