/*
 * Shows a short error toast through the CardTaskHolder's activity. Mode 0 reports an invalid card
 * and any other mode an invalid invitation group. Mode 0 passes the resource id directly, while
 * the default resolves the string through host.getContext() first.
 */
package app.invitation.ui;

import android.widget.Toast;

import com.sylemex.zalnovel.R;

public final class GroupListErrorTask implements Runnable {

	public final int            mode;
	public final CardTaskHolder host;

	public GroupListErrorTask(CardTaskHolder host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 -> Toast
							.makeText(host.activity,
									  R.string.error_590_invalid_card,
									  Toast.LENGTH_SHORT).show();
			default -> Toast
							.makeText(host.activity,
									  host.getContext().getString(
											  R.string.error_589_invalid_invitation_group),
									  Toast.LENGTH_SHORT).show();
		}
	}
}
