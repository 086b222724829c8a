/*
 * Packages one presenter action as a Runnable, so it can be started or posted elsewhere; the type
 * chosen at construction selects the action in run(). Cases 1 and 5 do the same thing: redraw the
 * activity from the presenter's current state. Several cases cast the presenter's view to
 * LocationMainActivity and touch widgets or show toasts, which Android allows only on the main
 * thread.
 */
package app.location;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;

public final class PresenterTask implements Runnable {
    public final int type;
    public final LocationMainPresenter presenter;

    public PresenterTask(LocationMainPresenter presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0:
                this.presenter.refreshLocationData();
                break;
            case 1:
                LocationMainPresenter presenter = this.presenter;
                LocationData state = presenter.state;
                ((LocationMainActivity) presenter.view).renderState(state);
                break;
            case 2:
                ((LocationMainActivity) this.presenter.view).showInvitationError(-1);
                break;
            case 3:
                LocationMainHost host = this.presenter.view;
                String message = ((Context) host).getString(R.string.error_subscription_already_in_use);
                LocationMainActivity activity = (LocationMainActivity) host;
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                break;
            case 4:
                this.presenter.postRefresh();
                break;
            case 5:
                LocationMainPresenter current = this.presenter;
                LocationData currentState = current.state;
                ((LocationMainActivity) current.view).renderState(currentState);
                break;
            case 6:
                this.presenter.start();
                break;
            case 7:
                LocationMainPresenter opening = this.presenter;
                // Uses whatever intent the activity currently holds, so a new intent has to be set
                // with setIntent before this runs if it should be used.
                opening.openFromIntent(((LocationMainActivity) opening.view).getIntent());
                break;
            // Any other type lands here and reports error code 590.
            default:
                ((LocationMainActivity) this.presenter.view).showInvitationError(590);
        }

    }
}
