/*
 * Shows a short toast on the group creation screen. Mode 0 reports an invalid card and any other
 * mode an unknown error. Both branches cast host to InvitationGroupCreationActivity, so any other
 * GroupCreationHostView throws ClassCastException.
 */
package app.invitation.ui;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;

public final class InvalidCardToastTask implements Runnable {

	public final int                   mode;
	public final GroupCreationHostView host;

	public InvalidCardToastTask(GroupCreationHostView host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 -> {
				var activity = (InvitationGroupCreationActivity)host;
				Toast.makeText(activity,
							   activity.getString(R.string.error_590_invalid_card),
							   Toast.LENGTH_SHORT).show();
			}
			default -> Toast
							.makeText((InvitationGroupCreationActivity)host, R.string.unknown_error, Toast.LENGTH_SHORT)
							.show();
		}
	}
}
