/*
 * Handles the result of reading a card code. On success, the CardInfo type mapped through
 * util.ActionType.ordinal chooses a background task started on a new thread with the loader's
 * host. Type 3 starts MultiTaskRunnable with code 11, and type 5 starts TaskRunnable with code 6.
 * Other types, errors and exceptions do nothing.
 */
package app.invitation.ui;

import api.ResultHandler;

import app.background.TaskRunnable;
import app.data.CardInfo;

public final class NfcCodeCallback extends ResultHandler {

    public final InvitationGroupLoader loader;

    public NfcCodeCallback(InvitationGroupLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onError(int responseCode, String message) {

    }

    @Override
    public void onSuccess(Object response) {
        var cardInfo = (CardInfo)response;
        switch (util.ActionType.ordinal(cardInfo.type)) {
            case 3 -> new Thread(new androidx.lifecycle.MultiTaskRunnable(11, loader.host, cardInfo)).start();
            case 5 -> new Thread(new TaskRunnable(6, loader.host, cardInfo)).start();
        }
    }

    @Override
    public void onException(Object o) {

    }
}
