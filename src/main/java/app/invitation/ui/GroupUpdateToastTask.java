/*
 * Shows a short toast on the group creation screen. Mode 0 says invitations with subinvitations
 * cannot have a duration. Unlike the sibling tasks, the default branch is a success message
 * confirming the update, not an unknown error. Both branches cast host to
 * InvitationGroupCreationActivity.
 */
package app.invitation.ui;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;

public final class GroupUpdateToastTask implements Runnable {

	public final int mode;

	public final GroupCreationHostView host;

	public GroupUpdateToastTask(GroupCreationHostView host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 -> {
				var activity = (InvitationGroupCreationActivity) host;
				Toast.makeText(
						activity, activity.getString(
								R.string.error_599_invitations_with_subinvitations_cannot_have_duration
						), Toast.LENGTH_SHORT
				).show();
			}
			default -> {
				var activity = (InvitationGroupCreationActivity) host;
				Toast.makeText(
						activity, activity.getString(
								R.string.updated
						), Toast.LENGTH_SHORT
				).show();
			}
		}
	}
}
