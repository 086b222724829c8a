package app.invitation.ui;

/**
 * The view side of {@link GroupCreationPresenter}: the invitation group creation screen. Helpers
 * hold it under this type and cast it to the activity (or to Context) to act on it.
 */
public interface GroupCreationHostView { }
