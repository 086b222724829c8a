/*
 * Loads one page of a group's invitations and separates them from the group's own settings. Mode 0
 * queries InvitationManager with the presenter's location, page and group uid, and stores the
 * returned page value in presenter.queryPage. It keeps the invitations that have a user in
 * presenter.group, then posts them to the main looper as MultiTaskRunnable code 10. Any other mode
 * calls setupAdapter directly with the presenter's current state.
 */
package app.invitation.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.models.Invitation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class LoadGroupsTask implements Runnable {

	public final int                    mode;
	public final GroupCreationPresenter presenter;

	public LoadGroupsTask(GroupCreationPresenter presenter, int mode) {
		this.mode = mode;
		this.presenter = presenter;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 -> {
				try {
					int page = presenter.queryPage;
					// A negative page skips the query. Since queryPage is replaced by pair.first,
					// the returned value decides whether later runs fetch again.
					if (page >= 0) {
						Context context = (Context) presenter.view;
						String locationUid = presenter.location.uid;
						String groupUid = presenter.group.uid;
						Pair pair = InvitationManager.getInstance(context)
													 .listInvitations(locationUid, page, null, groupUid);
						presenter.queryPage = (Integer) pair.first;
						ArrayList<Invitation> invitations = new ArrayList<>();
						// Invitations without a user hold the group's own parameters
						for (Invitation invitation : (List<Invitation>) pair.second) {
							if (invitation.userId != null) {
								invitations.add(invitation);
								continue;
							}
							// If several userless invitations come back, the last one becomes the
							// group's parameters.
							presenter.group.invitationParams = invitation;
						}
						// The group's array is replaced by this page's invitations only, not
						// appended to.
						presenter.group.invitations = invitations.toArray(new Invitation[0]);
						new Handler(Looper.getMainLooper()).post(
								new androidx.lifecycle.MultiTaskRunnable(10, presenter, invitations));
					}
				} catch (InvitationManager.UnknownErrorException | JSONException |
						 InvitationManager.LocationNotExistsException e) {
					// Errors are only logged: queryPage and the group keep their earlier values
					// and nothing is posted.
					e.printStackTrace();
				}
			}
			default -> ((InvitationGroupCreationActivity) presenter.view)
							   .setupAdapter(presenter.group, presenter.mode,
											 presenter.location, presenter.card);
		}
	}
}
