/*
 * Runnable whose work depends on the action code: 0 checks the current location's invitation and
 * otherwise falls back, 1 shows invitation error 530, and any other code shows location error 523.
 * UI updates from action 0 are posted to the main looper.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import app.background.UiTask;

import java.util.ArrayList;

public final class LocationInvitationCheckTask implements Runnable {
	public final int action;
	public final LocationMainPresenter presenter;

	public LocationInvitationCheckTask(LocationMainPresenter presenter, int action) {
		this.action = action;
		this.presenter = presenter;
	}

	@Override
	public final void run() {
		LocationMainPresenter presenter = this.presenter;
		switch(this.action) {
		case 0: {
			LocationData state = presenter.state;
			Location location = state.location;
			ZalnovelRepository repository = presenter.locationRepository;
			LocationMainHost view = presenter.view;
			if(location != null) {
				String invitationUid = location.userSettings.invitationUid;
				// The uid must be non-null, non-empty and not the literal text "null" before the
				// repository is asked for the invitation.
				if(invitationUid != null && !invitationUid.isEmpty() && !state.location.userSettings.invitationUid.equals("null")) {
					try {
						Invitation invitation = repository.getInvitationInfo((Context)view, state.location.userSettings.invitationUid);
						// With status 4, the user's settings are changed locally to NO_ACCESS with
						// the categories interface before the presenter is notified through
						// UiTask(11).
						if(invitation.status == 4) {
							Location.UserSettings settings = state.location.userSettings;
							settings.permissionType = Location.UserSettings.PermissionType.NO_ACCESS;
							settings.interfaceType = Location.UserSettings.InterfaceType.CATEGORIES;
							(new Handler(Looper.getMainLooper())).post(new UiTask(11, presenter, invitation));
						}

						// Once an invitation is fetched, the task ends whatever its status. The
						// fallback below runs only when there is no location or no usable
						// invitation uid.
						return;
					} catch (InvitationManager.UnknownErrorException | InvitationManager.InvitationNotExistsException e) {
						// A failed lookup is only logged, and the task ends without the fallback.
						e.printStackTrace();
						return;
					}
				}
			}

			// With no location cards, the presenter gets LocationPresenterRunnable(presenter, 0).
			// Otherwise the first card becomes the default location and the activity restarts.
			ArrayList locations = state.cards;
			if(locations.isEmpty()) {
				(new Handler(Looper.getMainLooper())).post(new LocationPresenterRunnable(presenter, 0));
			} else {
				Location first = (Location)locations.get(0);
				repository.setDefaultLocation((Context)view, first.uid);
				presenter.restartLocationActivity();
			}
			return;
		}
		case 1:
			((LocationMainActivity)presenter.view).showInvitationError(530);
			return;
		default:
			((LocationMainActivity)presenter.view).showLocationError(523);
			return;
		}
	}
}
