/*
 * Shows the card-not-configured state for one CardInfo on the presenter's view, which is cast to
 * LocationMainActivity.
 */
package app.location;

import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;

import app.data.CardInfo;

/**
 * Simple actions to trigger over {@link LocationMainActivity} view.
 */
public final class CardActionRunnable implements Runnable {

    public final int code;

    public final LocationMainPresenter presenter;

    public final CardInfo target;

    public CardActionRunnable(LocationMainPresenter presenter, CardInfo target, int code){
        this.code = code;
        this.presenter = presenter;
        this.target = target;
    }

    @Override
    public final void run() {
        LocationMainActivity view;

        // Code 0 and every other code take the same path, so the code value does not change the
        // outcome.
        switch(code){
            case 0:
                // The presenter's view must be a LocationMainActivity, or this cast throws
                // ClassCastException.
                view = (LocationMainActivity) presenter.view;
                view.showCardNotConfigured(target);
                break;
            default:
                view = (LocationMainActivity) presenter.view;
                view.showCardNotConfigured(target);
                break;
        }
    }
}
