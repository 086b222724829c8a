/*
 * Passes a card request's outcome to a thread waiting on a shared one-slot Pair array. Each
 * callback stores a (code, card) pair in slot 0 and notifies while holding the array's lock. Code
 * -1 means success with the card, 0 means an exception, and any other value is the response code.
 */
package app.invitation.ui;

import android.util.Pair;

import api.ResultHandler;

import com.sylemex.sentiolibrary.models.Card;

public final class CardFetchCallback extends ResultHandler {

    public final Pair[] pairs;

    public CardFetchCallback(Pair[] pairs) {
        super();
        this.pairs = pairs;
    }

    @Override
    public void onError(int responseCode, String message) {
        // Slot 0 stays null until a callback runs, and fetchCardFromNfc keeps waiting while it is
        // null.
        synchronized (pairs) {
            pairs[0] = new Pair<>(responseCode, null);
            pairs.notify();
        }
    }

    @Override
    public void onSuccess(Object response) {
        var card = (Card)response;
        synchronized (pairs) {
            pairs[0] = new Pair<>(-1, card);
            pairs.notify();
        }
    }

    @Override
    public void onException(Object response) {
        synchronized (pairs) {
            pairs[0] = new Pair<>(0, null);
            pairs.notify();
        }
    }
}
