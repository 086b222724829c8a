/*
 * Shows a short toast on the group creation screen. Mode 0 says subinvitations were enabled
 * without a count, and any other mode reports an unknown error. Both branches cast host to
 * InvitationGroupCreationActivity, and like any Toast this needs a thread with a Looper.
 */
package app.invitation.ui;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;

public final class GroupCreationToastTask implements Runnable {

	public final int                   mode;
	public final GroupCreationHostView host;

	public GroupCreationToastTask(GroupCreationHostView host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 -> {
				var activity = (InvitationGroupCreationActivity)host;
				Toast.makeText(activity,
							   activity.getString(
									   R.string.error_587_subinvitations_without_count),
							   Toast.LENGTH_SHORT).show();
			}
			default -> Toast.makeText((InvitationGroupCreationActivity)host,
									 R.string.unknown_error,
									 Toast.LENGTH_SHORT)
						   .show();
		}
	}
}
