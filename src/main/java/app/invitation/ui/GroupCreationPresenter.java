package app.invitation.ui;

import android.content.Intent;

import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import app.data.CardInfo;
import app.data.DayTime;
import app.data.UserInvitation;

/**
 * Controller for the invitation group creation screen, loaded when using a new
 * {@link com.sylemex.sentiolibrary.models.Card} or seeing an invitation group details.
 * This presenter can run in two modes: 'edit group' and 'create group'.
 */
public final class GroupCreationPresenter implements GroupCreationContract {

	public final GroupCreationHostView view;

	public int                      queryPage;
	public UserInvitation           group;
	public final Location           location;
	public final Card               card;
	public final InvitationGroupApi api;
	public final int                mode;

	{
		queryPage = 0;
	}

	/**
	 * Mode 2 edits a group passed in the intent, and mode 1 creates a new group from defaults. The
	 * view must be a ZalnovelActivity and an InvitationGroupCreationActivity.
	 */
	public GroupCreationPresenter(GroupCreationHostView view) {
		this.view = view;
		api = new InvitationGroupApi(this);
		final var activity = (ZalnovelActivity)view;
		final Intent intent = activity.getIntent();
		location = intent.hasExtra("location") ?
						   intent.getParcelableExtra("location") :
						   Location.getLocation(
								   activity.getApplicationContext());
		if (intent.hasExtra("invitation_group")) {
			group = intent.getParcelableExtra("invitation_group");
			mode = 2;
		}
		else {
			group = new UserInvitation();
			group.invitationParams = new Invitation();
			group.invitationParams.permission = Location.UserSettings.PermissionType.GUEST;
			group.invitationParams.type = 2;
			group.invitationParams.locUid = location.uid;
			group.invitationParams.allowsSubinvitations = false;
			group.invitationParams.subinvitations = 0;
			group.invitationDuration = null;
			mode = 1;
		}
		if (intent.hasExtra("code")) {
			// The decoded code info is read but not used further.
			final var codeInfo = (CardInfo)intent.getParcelableExtra("code");
		}
		if(intent.hasExtra("card")) {
			card = intent.getParcelableExtra("card");
			// Type 3 cards preset the duration to maxLimitedTime days with zero hours, minutes and
			// seconds.
			if(card.type == 3) {
				group.invitationDuration =
						new DayTime(card.maxLimitedTime,
									0,
									0,
									0);
			}
		}
		else {
			card = null;
			// Creation without a card cannot proceed, so the activity closes. The adapter setup
			// below still runs with a null card.
			if(mode == 1) activity.finish();
		}
		((InvitationGroupCreationActivity) view).setupAdapter(group, mode, location, card);
	}
}
