package app.invitation.ui;

/**
 * The view side of {@link CardUpdatePresenter}: the NFC data card update screen.
 */
public interface CardUpdateView { }
