/*
 * Loads the invitation groups of the current location and hands them to the main thread. In mode 0
 * the fetch runs synchronously on the calling thread and records in host.hasGroups whether any
 * groups came back. It then posts a UiTask with code 8 carrying the list to the main looper. Any
 * other mode shows an unknown-error toast.
 */
package app.invitation.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.models.Location;

import app.background.UiTask;
import app.data.UserInvitation;

import java.util.List;

import org.json.JSONException;

public final class GroupListLoadTask implements Runnable {

	public final int            mode;
	public final CardTaskHolder host;

	public GroupListLoadTask(CardTaskHolder host, int mode) {
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 -> {
				final var activity = host.activity;
				final var currentLoc = Location.getCurrentLocation(activity);
				List<UserInvitation> groupList;
				try {
					groupList = InvitationGroupManager.getInstance(
							activity.getApplicationContext()).fetchGroupList(currentLoc.uid);
				} catch (JSONException | InvitationGroupManager.UnknownErrorException e) {
					e.printStackTrace();
					// After a JSON or unknown error the list becomes null. hasGroups is then
					// false, and the UiTask is still posted with null instead of being skipped.
					groupList = null;
				}
				host.hasGroups = groupList != null &&
						!groupList.isEmpty();
				new Handler(Looper.getMainLooper()).post(new UiTask(8,
																   host,
																   groupList));
			}
			default -> Toast
							.makeText(host.activity,
									  host.getContext().getString(R.string.unknown_error),
									  Toast.LENGTH_SHORT)
							.show();
		}
	}
}
