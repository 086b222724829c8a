/*
 * Gives the update callback a path back to the presenter's activity.
 */
package app.invitation.ui;

public final class CardUpdateHolder {
    public final CardUpdatePresenter parent;

    public CardUpdateHolder(CardUpdatePresenter cardUpdatePresenter) {
        this.parent = cardUpdatePresenter;
    }
}
