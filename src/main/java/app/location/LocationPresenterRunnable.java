/*
 * Chooses one presenter action by code. Code 0 sends the user to the landing through the
 * presenter, code 1 shows the invitation error with 591, and any other code shows it with -1.
 */
package app.location;

import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;

/**
 * Simple actions to trigger over {@link LocationMainActivity} view.
 */
public final class LocationPresenterRunnable implements Runnable {

    public final int code;

    public final LocationMainPresenter presenter;

    public LocationPresenterRunnable(LocationMainPresenter presenter, int code){
        this.presenter = presenter;
        this.code = code;
    }

    @Override
    public final void run() {
        LocationMainPresenter presenter = this.presenter;

        switch(code){
            case 0:
                presenter.goToUserLanding();
                break;
            case 1:
                ((LocationMainActivity) presenter.view).showInvitationError(591);
                break;
            default:
                ((LocationMainActivity) presenter.view).showInvitationError(-1);
                break;
        }
    }
}
