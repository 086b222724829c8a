package app.invitation.ui;

/**
 * The view side of {@link InvitationGroupPresenter}: the screen that adds a card pack to an
 * existing invitation group.
 */
public interface AddPackView { }
