package app.invitation.ui;

import account.PairResponseListener;

import android.content.Context;
import android.util.Pair;

import app.data.UserInvitation;

import app.requests.InvitationGroupCreateErrorListener;
import app.requests.InvitationGroupPostRequest;
import app.requests.InvitationGroupUpdateJsonRequest;
import app.requests.InvitationGroupUpdateErrorListener;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.models.Card;

import database.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InvitationGroupApi {

	public final GroupCreationContract host;

	public InvitationGroupApi(GroupCreationContract host) {
		this.host = host;
	}

	/**
	 * Generates an invitation group.
	 *
	 * @param group
	 * 		the group to create
	 * @param card
	 * 		the card related to the group
	 *
	 * @return the created group
	 *
	 * @throws CardAlreadyUsedException
	 * 		if card is already used
	 * @throws UnknownErrorException
	 * 		if an unknown error occurred
	 * @throws SubInvitationsNumberNotSpecifiedException
	 * 		if the number of subinvitations is not specified
	 * @throws GroupConfigurationNotCompatibleException
	 * 		if the group configuration is not compatible
	 * @throws CardNotExistsException
	 * 		if the card does not exist
	 */
	public final UserInvitation createInvitationGroup(UserInvitation group, Card card)
			throws CardManager.CardAlreadyUsedException, InvitationGroupManager.UnknownErrorException,
				   InvitationGroupManager.SubInvitationsNumberNotSpecifiedException,
				   InvitationGroupManager.GroupConfigurationNotCompatibleException,
				   CardManager.CardNotExistsException {
		// Blocks the calling thread until the request callbacks fill the holder, so this must not
		// run on the main thread. The host must be a GroupCreationPresenter whose view is a
		// ZalnovelActivity, or the casts throw.
		final var groupManager = InvitationGroupManager.getInstance(((ZalnovelActivity) ((GroupCreationPresenter)this.host).view).getApplicationContext());
		final var cardCode = card.code;
		// One-slot holder shared with the response listeners; it is both the result slot and the
		// lock they notify on.
		final var observ = new Pair[1];
		final String url = groupManager.context.getString(R.string.api_url) +
								 "/api/1.0/invitation/group/create";
		final JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("card_code", cardCode);
			jsonRequest.put("name", group.name);
			// group.invitationParams may be null, so its fields are sent only when it is present.
			if (group.invitationParams != null) {
				jsonRequest.put("loc_uid", group.invitationParams.locUid);
				jsonRequest.put("type", util.ActionType
											.ordinal(group.invitationParams.type));
			}
			if (group.invitationDuration != null) {
				jsonRequest.put("invitation_duration", group.invitationDuration.toString());
			}
			// Room uids are sent only for type 3; subinvitations are sent only when they are
			// allowed.
			if (group.invitationParams != null) {
				if (group.invitationParams.type == 3) {
					JSONArray roomUids = new JSONArray();
					for (String uid : group.invitationParams.roomUids) {
						roomUids.put(uid);
					}
					jsonRequest.put("room_uids", roomUids);
				}
				jsonRequest.put("allows_subinvitations",
								group.invitationParams.allowsSubinvitations);
				if (group.invitationParams.allowsSubinvitations) jsonRequest.put("subinvitations",
																				 group.invitationParams.subinvitations);
			}
		}
		catch (JSONException e) {
			// A JSON failure is only logged and the request is still sent with whatever fields
			// were put so far.
			e.printStackTrace();
		}
		final InvitationGroupPostRequest request = new InvitationGroupPostRequest(groupManager, url,
																				  jsonRequest,
																				  new
																						  PairResponseListener(
																						  observ, 5),
																				  new
																						  InvitationGroupCreateErrorListener(
																						  groupManager.context,
																						  observ));
		// wait() is not in a loop, so a spurious wakeup returns with observ[0] possibly still
		// null. The request is enqueued while holding the lock, so the notify cannot come first.
		synchronized (observ) {
			MainApplication.instance.enqueue(request);
			try {
				observ.wait();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt is turned into the -1 code, and parseGroup interprets that code.
				observ[0] = new Pair<>(-1, null);
			}
			return InvitationGroupManager.parseGroup(observ[0]);
		}
	}

	/**
	 * Alters an invitation group.
	 *
	 * @param context
	 * 		the context where this method is called
	 * @param group
	 * 		the group to alter
	 *
	 * @return the altered group
	 *
	 * @throws UnknownErrorException
	 * 		if an unknown error occurred
	 * @throws AdminsCannotHaveSubinvitationsException
	 * 		if admins are given subinvitations
	 * @throws InvitationGroupNotExistsException
	 * 		if the group does not exist
	 * @throws JSONException
	 * 		if there is an error on the JSON object
	 * @throws UserGroupHasInvitationException
	 * 		if a user of the group already has an invitation
	 */
	public final UserInvitation updateInvitationGroup(Context context, UserInvitation group)
			throws InvitationGroupManager.UnknownErrorException,
				   InvitationGroupManager.AdminsCannotHaveSubinvitationsException,
				   InvitationGroupManager.InvitationGroupNotExistsException,
				   JSONException, InvitationGroupManager.UserGroupHasInvitationException {
		final var groupManager = InvitationGroupManager.getInstance(context);
		final var observ = new Pair[1];
		final String url =
				groupManager.context.getString(R.string.api_url) +
						"/api/1.0/invitation/group/update";
		final var jsonRequest = new JSONObject();
		jsonRequest.put("invitation_group_uid", group.uid);
		jsonRequest.put("name", group.name);
		// Unlike creation, the update sends room uids taken from the rooms objects and a
		// permission code, and no duration or subinvitation fields.
		jsonRequest.put("permission_type", group.invitationParams.permission.code);
		if (group.invitationParams.type == 3) {
			final var roomsArray = new JSONArray();
			for (var r : group.invitationParams.rooms) {
				roomsArray.put(r.uid);
			}
			jsonRequest.put("room_uids", roomsArray);
		}
		final InvitationGroupUpdateJsonRequest request =
				new InvitationGroupUpdateJsonRequest(groupManager, url, jsonRequest,
													 new
															 app.requests.PairResponseListener(observ, 4),
													 new
															 InvitationGroupUpdateErrorListener(
															 groupManager.context, observ
													 ));
		synchronized (observ) {
			MainApplication.instance.enqueue(request);
			try {
				observ.wait();
			}
			catch (InterruptedException e) {
				observ[0] = new Pair<>(-1, null);
			}
			// The update result is parsed with parseSubinvitation, not parseGroup; the two parsers
			// are not interchangeable.
			return InvitationGroupManager.parseSubinvitation(observ[0]);
		}
	}
}
