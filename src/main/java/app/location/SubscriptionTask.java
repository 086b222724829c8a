/*
 * Runs one subscription-related UI update chosen by type: redraw from the presenter's state,
 * redraw and then handle a location the user cannot access, or show a toast about an invalid code.
 * Any other type reports error 595. Every case casts the presenter's view to LocationMainActivity.
 */
package app.location;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

public final class SubscriptionTask implements Runnable {
    public final int type;
    public final LocationMainPresenter presenter;

    public SubscriptionTask(LocationMainPresenter presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0:
                LocationMainPresenter presenter = this.presenter;
                LocationData state = presenter.state;
                ((LocationMainActivity) presenter.view).renderState(state);
                break;
            case 1:
                LocationMainActivity activity = (LocationMainActivity) this.presenter.view;
                LocationData data = this.presenter.state;
                activity.renderState(data);
                // Needs state.location and its userSettings to be set. On NO_ACCESS, a bare
                // Invitation carrying only the location name is built and passed to
                // showNoAccessEmpty.
                if (data.location.userSettings.getPermissionTypeOrGuest() == Location.UserSettings.PermissionType.NO_ACCESS) {
                    Invitation invitation = new Invitation();
                    invitation.locationName = data.location.name;
                    activity.showNoAccessEmpty(invitation);
                }
                break;
            case 2:
                LocationMainHost host = this.presenter.view;
                String message = ((Context) host).getString(R.string.subscription_invalid_code);
                LocationMainActivity hostActivity = (LocationMainActivity) host;
                Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
                break;
            default:
                ((LocationMainActivity) this.presenter.view).showInvitationError(595);
        }

    }
}
