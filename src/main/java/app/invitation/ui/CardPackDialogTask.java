/*
 * Shows feedback on the group creation screen, chosen by mode. Mode 0 opens a dialog saying the
 * card pack was assigned, and any other mode shows a short unknown-error toast. The host is cast
 * to InvitationGroupCreationActivity, so it must be that activity.
 */
package app.invitation.ui;

import android.app.AlertDialog;
import android.widget.Toast;

import app.callbacks.DialogClickListener7;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;

public final class CardPackDialogTask implements Runnable {

	public final int                   mode;
	public final GroupCreationHostView host;

	public CardPackDialogTask(GroupCreationHostView host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 -> {
				var activity = (InvitationGroupCreationActivity) host;
				new
						AlertDialog.Builder(
						activity)
						.setMessage(
								R.string.invitation_group_card_pack_assigned_dialog)
						.setCancelable(false)
						.setPositiveButton(
								R.string.global_ok,
								new DialogClickListener7(
										2, activity))
						.show();
			}
			default -> Toast
							.makeText((InvitationGroupCreationActivity) host,
									  R.string.unknown_error,
									  Toast.LENGTH_SHORT)
					.show();
		}
	}
}
