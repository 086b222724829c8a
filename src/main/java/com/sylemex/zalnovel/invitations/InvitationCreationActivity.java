/*
 * Drives a screen that creates or edits one invitation kept in an InvitationSession. onCreate
 * looks up and tints the views, builds the session, and copies the invitation into the widgets
 * with bindInvitation. It then computes which controls are enabled or visible with refreshUi, and
 * only after that attaches the listeners. The listeners, onActivityResult and the limit buttons
 * change fields on session.invitation and then call refreshUi again, so that object plus the
 * session flags are the state the screen is rebuilt from. Resend, delete, update and request hand
 * off to a share chooser, confirmation dialogs, a background thread or a send dialog.
 */
package com.sylemex.zalnovel.invitations;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.utilities.AppUtils;
import app.invitations.InvitationActivity;
import app.invitations.InvitationFormatter;
import invites.InvitationSendListener;
import app.invitations.InvitationSession;
import invites.InvitationSwitchListener;
import app.invitations.InvitationTaskRunnable;
import app.callbacks.ClickDispatcher;
import app.callbacks.ClickHandler;
import app.callbacks.CheckedChangeListener2;
import app.callbacks.DialogClickDispatcher;
import app.callbacks.DialogClickListener10;
import app.callbacks.DialogClickListener3;
import app.callbacks.DialogDismissListener;
import app.devices.ScriptRadioListener;
import app.data.User;
import androidx.core.graphics.drawable.DrawableCompat;
import util.ActionType;
import compat.DeviceIcons;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class InvitationCreationActivity extends ZalnovelActivity implements InvitationActivity {

	/**
	 * Request code passed (as the literal 0) by deviceClickListener when it opens room selection;
	 * onActivityResult's first case matches it to read the chosen rooms.
	 */
	public static final int DEFAULT_REQUEST_CODE = 0;
	/**
	 * Holds the invitation being edited, its location and settings, and the readonly, transfer,
	 * confirmed and subInvitation flags that refreshUi reads.
	 */
	public InvitationSession session;
	public SwitchCompat swPauseInvitation;
	public SegmentedGroup segType;
	public RadioButton btnAdmin, btnInstaller, btnGuest;
	public RadioButton btnDevice, btnRoom, btnLocation;
	public TextView tvLocationDeviceValue, tvScheduleValue;
	public Button btnSendInvite, btnDeleteInvite;
	public Button btnUpdateInvite;
	public LinearLayout linlaInvitationCode, linlaLocationDevice, linlaSchedule, linlaUsers;
	public LinearLayout linlaPublicLink;
	public LinearLayout linlaDstUser, linlaSrcUser;
	public ImageView ivPublicLinkAdd, ivLocationDeviceArrow, ivScheduleArrow;
	public TextView tvPublicLink;
	public TextView tvInvitationCode;
	public TextView tvDstUserName, tvDstUserEmail, tvDstUserInitials;
	public TextView tvSrcUserName, tvSrcUserEmail, tvSrcUserInitials;
	public Button btnResend;
	public SegmentedGroup segUserType;
	public TextView tvUsersDescription;
	public LinearLayout linlaInvitationPause;

	public LinearLayout linlaSubinvitations;
	public SwitchCompat swSubinvitationsAllowed;
	public LinearLayout linlaSubinvitationsQuantity;
	public Button btnSubinvitationsDecrease, btnSubinvitationsIncrease;
	public TextView tvSubinvitationsQuantity;

	public LinearLayout linlCreatePublicUrl;
	public SwitchCompat swCreatePublicUrl;
	/**
	 * Listeners
	 */
	public final RadioGroup.OnCheckedChangeListener locationTypeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
			// Only the room and device branches force this guest permission; the location branch
			// keeps whatever permission was already set.
			final Location.UserSettings.PermissionType permission = Location.UserSettings.PermissionType.GUEST;
			if (checkedId == R.id.btnRoom) {
				btnGuest.setChecked(true); // room invitations are always for guests
				session.invitation.permission = permission;
				session.invitation.type = 3;
				// Clears the previous target uid and room name, so a room chosen under an earlier
				// type is not kept.
				session.invitation.objectUid = null;
				session.invitation.roomName = null;
				refreshUi(session.invitation);
			} else if (checkedId == R.id.btnDevice) {
				btnGuest.setChecked(true); // device invitations are always for guests
				session.invitation.permission = permission;
				session.invitation.type = 4;
				session.invitation.objectUid = null;
				session.invitation.deviceName = null;
				refreshUi(session.invitation);
			} else if (checkedId == R.id.btnLocation) {
				session.invitation.type = 2;
				// A location invitation targets the whole location, so objectUid is filled at
				// once; this is enough for the objectUid test that enables btnSendInvite.
				session.invitation.objectUid = session.location.uid;
				session.invitation.locationName = session.location.name;
				refreshUi(session.invitation);
			}
		}
	};

	public final RadioGroup.OnCheckedChangeListener userTypeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
			if (checkedId == R.id.btnAdmin) {
				// Seconds are fixed to 00 and the zone is UTC, so 14:37:52 local time at UTC+2 is
				// stored as "…12:37:00".
				final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
				format.setTimeZone(TimeZone.getTimeZone("utc"));
				session.invitation.permission = Location.UserSettings.PermissionType.ADMIN;
				session.invitation.periodType = 2;
				session.invitation.begin = format.format(new Date());
				// A null end leaves admin access open-ended, which also keeps refreshUi from
				// showing the create-public-URL row, since that row needs a non-null end.
				session.invitation.end = null;
				session.invitation.allowsSubinvitations = false;
				session.invitation.subinvitations = 0;
				refreshUi(session.invitation);
			} else if (checkedId == R.id.btnInstaller) {
				final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
				format.setTimeZone(TimeZone.getTimeZone("utc"));
				// The calendar uses the default zone but both ends go through the UTC formatter,
				// so the 72-hour window is kept: a begin of 10:15 UTC gives an end of 10:15 UTC
				// three days later.
				final Calendar calendar = Calendar.getInstance();
				session.invitation.permission = Location.UserSettings.PermissionType.INSTALLER;
				session.invitation.periodType = 2;
				session.invitation.begin = format.format(calendar.getTime());
				// installer access lasts 72 hours
				calendar.add(Calendar.HOUR, 72);
				session.invitation.end = format.format(calendar.getTime());
				session.invitation.allowsSubinvitations = false;
				session.invitation.subinvitations = 0;
				refreshUi(session.invitation);
			} else if (checkedId == R.id.btnGuest) {
				// Guests keep their current periodType, begin, end and time slots; only the
				// sub-invitation fields are reset.
				session.invitation.permission = Location.UserSettings.PermissionType.GUEST;
				session.invitation.allowsSubinvitations = false;
				session.invitation.subinvitations = 0;
				refreshUi(session.invitation);
			}
		}
	};
	public final View.OnClickListener deviceClickListener = new View.OnClickListener() {

		@Override
		public final void onClick(final View v) {
			// Only room-type invitations (type 3) open the selection screen; for every other type
			// the row shows an error toast instead.
			if (session.invitation.type == 3) {
				final Intent intent = new Intent(((ZalnovelActivity) session.activity), InvitationRoomSelectionActivity.class);

				intent.putExtra("unique_room", true);
				((ZalnovelActivity) session.activity).startActivityForResult(intent, 0);
			} else
				Toast.makeText(InvitationCreationActivity.this, R.string.error, Toast.LENGTH_LONG).show();
		}

	};

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case DEFAULT_REQUEST_CODE:
				// data.getParcelableArrayListExtra is read only on RESULT_OK with non-null data; a
				// cancelled selection leaves the invitation unchanged.
				if (resultCode == RESULT_OK && data != null) {
					final ArrayList<Room> selectedRooms = data.getParcelableArrayListExtra("selected_rooms");
					// rooms and roomUids are parallel arrays filled at the same index, so two
					// selected rooms give arrays of length 2 with roomUids[i] equal to
					// rooms[i].uid.
					session.invitation.rooms = new Room[selectedRooms.size()];
					session.invitation.roomUids = new String[selectedRooms.size()];
					for (int index = 0; index < selectedRooms.size(); index++) {
						final Room room = selectedRooms.get(index);
						session.invitation.rooms[index] = room;
						session.invitation.roomUids[index] = room.uid;
					}
					// Sets the type back to 3 so the send button's room test (type 3 with a
					// non-empty roomUids) applies to the new selection.
					session.invitation.type = 3;
					refreshUi(session.invitation);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK && data != null) {
					// Only the schedule fields are copied from the returned invitation;
					// permission, type and target are not touched.
					final Invitation schedule = data.getParcelableExtra("schedule");
					session.invitation.periodType = schedule.periodType;
					session.invitation.begin = schedule.begin;
					session.invitation.end = schedule.end;
					session.invitation.timeSlots = schedule.timeSlots;
					refreshUi(session.invitation);
				}
				break;
			case 3:
				// Any result for this request code, whatever its result code, closes this screen
				// with RESULT_OK.
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_invitation_creation);
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		final int accentColor = getAccentColor();
		// Two-state list: gray while unchecked, accent while checked; it is used to tint the
		// thumbs of the pause and sub-invitation switches.
		final int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
		final int[] colors = new int[]{Color.GRAY, getAccentColor()};
		final ColorStateList colorStateList = new ColorStateList(states, colors);

		swPauseInvitation = findViewById(R.id.swPauseInvitation);
		DrawableCompat.setTintList(swPauseInvitation.getThumbDrawable(), colorStateList);
		segType = findViewById(R.id.segType);
		segType.setTintColor(accentColor);
		segUserType = findViewById(R.id.segUserType);
		segUserType.setTintColor(accentColor);
		TextView tvWhere = findViewById(R.id.tvLocationDevice);
		tvLocationDeviceValue = findViewById(R.id.tvLocationDeviceValue);
		linlaLocationDevice = findViewById(R.id.linlaLocationDevice);
		final LinearLayout linlaUserType = findViewById(R.id.linlaUserType);
		btnAdmin = findViewById(R.id.btnAdmin);
		btnInstaller = findViewById(R.id.btnInstaller);
		btnGuest = findViewById(R.id.btnGuest);

		btnDevice = findViewById(R.id.btnDevice);
		btnRoom = findViewById(R.id.btnRoom);
		btnLocation = findViewById(R.id.btnLocation);
		tvScheduleValue = findViewById(R.id.tvScheduleValue);
		btnSendInvite = findViewById(R.id.btnSendInvite);
		btnSendInvite.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		btnDeleteInvite = findViewById(R.id.btnDeleteInvite);
		btnUpdateInvite = findViewById(R.id.btnUpdateInvite);
		btnUpdateInvite.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

		linlaInvitationCode = findViewById(R.id.linlaInvitationCode);
		linlaPublicLink = findViewById(R.id.linlaPublicLink);
		ivPublicLinkAdd = findViewById(R.id.ivPublicLinkAdd);
		tvPublicLink = findViewById(R.id.tvPublicLink);
		tvInvitationCode = findViewById(R.id.tvInvitationCode);
		final LinearLayout linlaWhere = findViewById(R.id.linlaWhere);
		linlaSchedule = findViewById(R.id.linlaSchedule);
		btnResend = findViewById(R.id.btnResend);
		segUserType = findViewById(R.id.segUserType);
		tvUsersDescription = findViewById(R.id.tvUsersDescription);
		linlaInvitationPause = findViewById(R.id.linlaInvitationPause);
		tvDstUserName = findViewById(R.id.tvDstUserName);
		tvDstUserEmail = findViewById(R.id.tvDstUserEmail);
		tvDstUserInitials = findViewById(R.id.tvDstUserInitials);
		((ImageView) findViewById(R.id.ivDstUserAvatarBackground)).getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		((ImageView) findViewById(R.id.ivSrcUserAvatarBackground)).getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		tvSrcUserName = findViewById(R.id.tvSrcUserName);
		tvSrcUserEmail = findViewById(R.id.tvSrcUserEmail);
		tvSrcUserInitials = findViewById(R.id.tvSrcUserInitials);
		linlaSrcUser = findViewById(R.id.linlaSrcUser);
		linlaDstUser = findViewById(R.id.linlaDstUser);
		linlaUsers = findViewById(R.id.linlaUsers);
		ivLocationDeviceArrow = findViewById(R.id.ivLocationDeviceArrow);
		ivLocationDeviceArrow.getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		ivScheduleArrow = findViewById(R.id.ivScheduleArrow);
		ivScheduleArrow.getDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);


		linlaSubinvitations = findViewById(R.id.linlaSubinvitations);
		swSubinvitationsAllowed = findViewById(R.id.swSubinvitationsAllowed);
		DrawableCompat.setTintList(swSubinvitationsAllowed.getThumbDrawable(), colorStateList);
		linlaSubinvitationsQuantity = findViewById(R.id.linlaSubinvitationsQuantity);
		btnSubinvitationsDecrease = findViewById(R.id.btnSubinvitationsDecrease);
		btnSubinvitationsDecrease.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		btnSubinvitationsIncrease = findViewById(R.id.btnSubinvitationsIncrease);
		btnSubinvitationsIncrease.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		tvSubinvitationsQuantity = findViewById(R.id.tvSubinvitationsQuantity);


		linlCreatePublicUrl = findViewById(R.id.linlCreatePublicUrl);
		swCreatePublicUrl = findViewById(R.id.swCreatePublicUrl);

		// The session is built before any binding, because bindInvitation and refreshUi read
		// session.invitation and session.location.
		session = new InvitationSession(this);
		// Both branches bind and refresh the same way; the "invitation" extra only chooses the
		// action bar title.
		if (getIntent().hasExtra("invitation")) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(getString(R.string.update_invite));
			}
			bindInvitation(session.invitation, session.location.invitationSettings);
			refreshUi(session.invitation);
		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(getString(R.string.create_new_invitation));
			}
			bindInvitation(session.invitation, session.location.invitationSettings);
			refreshUi(session.invitation);
		}

		// The listeners are attached after bindInvitation, so its segType and segUserType checks
		// do not run them; running them would reset fields such as objectUid, begin and end.
		segType.setOnCheckedChangeListener(locationTypeListener);
		segUserType.setOnCheckedChangeListener(userTypeListener);
		linlaLocationDevice.setOnClickListener(deviceClickListener);
		linlaSchedule.setOnClickListener(new ClickHandler(5, this));
		swPauseInvitation.setOnCheckedChangeListener(
				new InvitationSwitchListener(this, 0));


		swSubinvitationsAllowed.setOnCheckedChangeListener(new CheckedChangeListener2(this, 1));
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return false;
	}

	/**
	 * Derives the enabled and visible state of each control from the invitation and the session
	 * flags without keeping any state of its own; callers run it after each change to
	 * session.invitation.
	 */
	public final void refreshUi(final Invitation invitation) {
		// Locations
		final boolean canEditLocations = !session.readonly && !session.transfer && !session.confirmed
				&& !session.subInvitation && session.invitation.status == 1;
		if (canEditLocations) {
			setRadioEnabled(btnLocation, true);
			setRadioEnabled(btnDevice, true);
			setRadioEnabled(btnRoom, true);
		} else {
			setRadioEnabled(btnLocation, false);
			setRadioEnabled(btnDevice, false);
			setRadioEnabled(btnRoom, false);
		}
		// The location/device row opens a picker only for types 3, 4 and 5 and only while
		// locations are editable; otherwise its arrow is hidden.
		boolean canSelectDevice = canEditLocations && (session.invitation.type == 4
				|| session.invitation.type == 5 || session.invitation.type == 3);
		if (canSelectDevice) {
			linlaLocationDevice.setEnabled(true);
			ivLocationDeviceArrow.setVisibility(View.VISIBLE);
		} else {
			linlaLocationDevice.setEnabled(false);
			ivLocationDeviceArrow.setVisibility(View.GONE);
		}

		// The device button is shown only when the type is already 4 or 5, so an invitation of
		// another type cannot be switched to device from here.
		btnDevice.setVisibility(session.invitation.type == 5 || session.invitation.type == 4 ? View.VISIBLE : View.GONE);

		// The switch is on ActionType.ordinal(type), not the raw type, so the case labels are codes
		// and not the type values 2, 3 and 4 assigned by the listeners. Changing either mapping
		// means updating both this switch and bindInvitation.
		switch (ActionType.ordinal(invitation.type)) {

			case 1:
				tvLocationDeviceValue.setText(invitation.locationName);
				break;

			case 2:
				// Label order: a multi-room selection wins, then a stored roomName, then a name
				// looked up from objectUid, and otherwise the select-room prompt.
				if (invitation.roomUids == null) {


					if (invitation.objectUid != null) {
						if (invitation.roomName != null) {
							tvLocationDeviceValue.setText(invitation.roomName);
						} else {

							tvLocationDeviceValue.setText(Room.getNameByUid(this, invitation.objectUid));
						}
					} else {
						tvLocationDeviceValue.setText(R.string.select_room);
					}
				} else {

					// Names are joined with ", " and the last two characters are removed: rooms A
					// and B build "A, B, " and show "A, B".
					final StringBuilder builder = new StringBuilder();
					for (final Room room : invitation.rooms) {
						builder.append(room.name);
						builder.append(", ");
					}
					builder.delete(builder.length() - 2, builder.length());
					tvLocationDeviceValue.setText(builder.toString());
				}
				break;

			case 3:
			case 4:
				if (invitation.deviceName == null)
					tvLocationDeviceValue.setText(R.string.select_device);
				else
					tvLocationDeviceValue.setText(invitation.deviceName);
				break;

		}

		// Admin and installer can be picked only for type 2 (the type the location button sets);
		// installer also needs installersAllowed in the settings.
		final boolean canEditPermissions = !session.readonly && !session.transfer && !session.confirmed
				&& !session.subInvitation && ActionType.ordinal(session.invitation.status) <= 3;
		setRadioEnabled(btnAdmin, canEditPermissions && session.invitation.type == 2);
		setRadioEnabled(btnInstaller, canEditPermissions && session.invitation.type == 2 && session.settings.installersAllowed);

		// Unlike canEditPermissions, this ignores subInvitation, so the guest choice and
		// sub-invitation controls stay editable on a sub-invitation.
		final boolean editable = !session.readonly && !session.transfer && !session.confirmed
				&& ActionType.ordinal(session.invitation.status) <= 3;
		setRadioEnabled(btnGuest, editable);
		// The installer button stays visible for an invitation that is already INSTALLER even when
		// installers are not allowed, so the current choice is still shown.
		btnInstaller.setVisibility(session.invitation.permission == Location.UserSettings.PermissionType.INSTALLER || session.settings.installersAllowed ? View.VISIBLE : View.GONE);

		// users
		if (invitation.permission == Location.UserSettings.PermissionType.ADMIN) {
			tvUsersDescription.setText(getString(R.string.permission_admin_description));
		} else if (invitation.permission == Location.UserSettings.PermissionType.INSTALLER) {
			tvUsersDescription.setText(getString(R.string.permission_installer_description));
		} else if (invitation.permission == Location.UserSettings.PermissionType.GUEST) {
			tvUsersDescription.setText(getString(R.string.permission_guest_description));
		} else {
			// A permission outside the three known values gets no description, only an error
			// toast.
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
		}

		// The schedule can be changed only for an editable guest invitation that does not allow
		// sub-invitations.
		if (editable && session.invitation.permission == Location.UserSettings.PermissionType.GUEST
				&& !session.invitation.allowsSubinvitations) {
			linlaSchedule.setEnabled(true);
			ivScheduleArrow.setVisibility(View.VISIBLE);
		} else {
			linlaSchedule.setEnabled(false);
			ivScheduleArrow.setVisibility(View.GONE);
		}
		tvScheduleValue.setText(InvitationFormatter.formatSchedule(this, invitation));

		// The invitation code row appears only once the invitation has a non-empty url;
		// bindInvitation fills the code from that url.
		linlaInvitationCode.setVisibility(session.invitation.url == null || session.invitation.url.isEmpty() ? View.GONE : View.VISIBLE);
		/**
		 * Show create url option for timed invitations
		 */
		linlCreatePublicUrl.setVisibility(session.invitation.status == 1
				&& session.invitation.periodType == 2
				&& session.invitation.end != null
				?
				View.VISIBLE : View.GONE);

		// A new switch listener is attached on every refresh, replacing the previous one.
		swCreatePublicUrl.setOnCheckedChangeListener(
				new InvitationSwitchListener(this, 1));


		// The public link row needs a status of 4 or 2, guest permission, and either an existing
		// publicUrl or a timed period with an end and a user email.
		linlaPublicLink.setVisibility(
									(session.invitation.status == 4 || session.invitation.status == 2)
									&& session.invitation.permission == Location.UserSettings.PermissionType.GUEST
									&& (session.invitation.publicUrl != null || (session.invitation.periodType == 2 && session.invitation.end != null && session.invitation.userEmail != null))
										? View.VISIBLE : View.GONE);
		// The add icon and the link text are never shown together;
		// session.shouldCreatePublicLink() chooses which one appears.
		ivPublicLinkAdd.setVisibility(session.shouldCreatePublicLink() ? View.VISIBLE : View.GONE);

        tvPublicLink.setVisibility(!session.shouldCreatePublicLink() ? View.VISIBLE : View.GONE);

		tvPublicLink.setText(invitation.publicUrl);
		linlaPublicLink.setOnClickListener(new ClickDispatcher(8 , this));

		/**
		 * Update subinvitations data
		 */
		linlaSubinvitations.setVisibility(
										session.location.invitationSettings.canCreateSuperguest
										&& session.invitation.permission == Location.UserSettings.PermissionType.GUEST
										&& !session.subInvitation
										&& (session.settings.allowsRemoteClockins || session.location.userSettings.isSuperguest())?
												View.VISIBLE : View.GONE);
		swSubinvitationsAllowed.setChecked(invitation.allowsSubinvitations);
		linlaSubinvitationsQuantity.setVisibility(invitation.allowsSubinvitations? View.VISIBLE : View.GONE);
		// Shows the raw count; the user-type listener resets it to 0, and increaseLimit and
		// decreaseLimit keep it between 1 and 20 once changed.
		tvSubinvitationsQuantity.setText(Integer.toString(invitation.subinvitations));
		if (editable){
			swSubinvitationsAllowed.setEnabled(true);
			btnSubinvitationsIncrease.setVisibility(View.VISIBLE);
			btnSubinvitationsDecrease.setVisibility(View.VISIBLE);
		}else{
			swSubinvitationsAllowed.setEnabled(false);
			btnSubinvitationsIncrease.setVisibility(View.GONE);
			btnSubinvitationsDecrease.setVisibility(View.GONE);
		}



		// The pause row appears only for status 4; the switch inside stays enabled unless the
		// session is readonly or a transfer.
		linlaInvitationPause.setVisibility(session.invitation.status == 4? View.VISIBLE : View.GONE);
		swPauseInvitation.setEnabled(!session.readonly && !session.transfer);
		// Sending is offered only for an unconfirmed, writable invitation with status 1 when the
		// settings mark the user as superguest.
		btnSendInvite.setVisibility(!session.readonly && !session.confirmed && session.settings.isSuperguest
				&& session.invitation.status == 1 ? View.VISIBLE : View.GONE);
		// Send is enabled when a room-type invitation has at least one selected room uid, or when
		// objectUid is non-empty and the user is superguest.
		btnSendInvite.setEnabled((session.invitation.type == 3 && session.invitation.roomUids != null && session.invitation.roomUids.length > 0)
				||
				((session.invitation.objectUid != null && !session.invitation.objectUid.isEmpty()) & session.settings.isSuperguest));



		// updating is possible for the second to fourth status values
		boolean canUpdateInvite = false;
		if (!session.readonly && !session.transfer) {
			final int statusOrdinal = ActionType.ordinal(session.invitation.status);
			canUpdateInvite = statusOrdinal >= 1 && statusOrdinal <= 3;
		}
		btnUpdateInvite.setVisibility(canUpdateInvite ? View.VISIBLE : View.GONE);
		// Update needs allowsRoomChanges, and for types 2, 3 and 4 also a non-empty objectUid;
		// other types need only the setting.
		btnUpdateInvite.setEnabled(session.settings.allowsRoomChanges &&
				(session.invitation.type != 3 && session.invitation.type != 2 && session.invitation.type != 4 || (session.invitation.objectUid != null
						&& !session.invitation.objectUid.isEmpty())));
		// Resend is offered only at status 2; delete is offered at any status other than 1 when
		// the settings allow it.
		btnResend.setVisibility(session.settings.allowsResend && session.invitation.status == 2 ? View.VISIBLE : View.GONE);
		btnDeleteInvite.setVisibility(session.settings.allowsDelete && session.invitation.status != 1 ? View.VISIBLE : View.GONE);

	}

	/**
	 * A disabled radio that is not checked is greyed, while a disabled but checked one keeps the
	 * normal button color so the current choice stays readable.
	 */
	public final void setRadioEnabled(RadioButton radioButton, boolean enabled) {
		radioButton.setEnabled(enabled);
		if (!enabled && !radioButton.isChecked())
			radioButton.setTextColor(DeviceIcons.DefaultIcon.getColor(this, R.color.grey_text));
		else
			radioButton.setTextColor(DeviceIcons.getThemeColor(this, R.color.button_text_color));
	}

	/**
	 * Other behaviors
	 */

	public void invitationResend(View v) {

		// Shares a plain-text message built from deviceName and the invitation url through a
		// chooser, then finishes the session's activity right after starting it.
		ZalnovelActivity activity = (ZalnovelActivity) session.activity;

		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invitation_send, session.invitation.deviceName, session.invitation.url));
		sendIntent.setType("text/plain");
		activity.startActivity(Intent.createChooser(sendIntent, activity.getText(R.string.send_to)));
		activity.finish();

	}

	public void invitationDelete(View v) {
		// Invitations in a group get a group-specific confirmation; each branch wires its own
		// positive and negative dialog listeners.
		if (session.invitation.invitationGroupUid != null) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.cancel_invitation))
					.setMessage(getString(R.string.invitation_delete_from_group_confirmation))
					.setPositiveButton(android.R.string.ok, new DialogClickDispatcher(5, this))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(android.R.string.cancel, new DialogDismissListener(5))
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			// normal deletion
			new AlertDialog.Builder(this).setTitle(getString(R.string.cancel_invitation)).setMessage(getString(R.string.are_you_sure))
					.setPositiveButton(android.R.string.ok, new DialogClickListener10(4, this))
					.setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(android.R.string.cancel, new DialogClickListener3(2))
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}

	public void invitationUpdate(View v) {
		// The update runs on a new plain thread, so the runnable must not touch views directly
		// from that thread.
		new Thread(new InvitationTaskRunnable(session, 0)).start();
	}

	public void invitationRequest(View v) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(InvitationCreationActivity.this);

		// The send dialog is inflated fresh on each call, so its selection and email field start
		// empty every time.
		View layout = this.getLayoutInflater().inflate(R.layout.dialog_send_type, null);
		final SegmentedGroup segSendOptions = layout.findViewById(R.id.segSendOptions);
		final LinearLayout linlaSendEmail = layout.findViewById(R.id.linlaSendEmail);
		final LinearLayout linlaSendOptions = layout.findViewById(R.id.linlaSendOptions);
		final EditText etEmail = layout.findViewById(R.id.etEmail);
		final TextView tvSendDescription = layout.findViewById(R.id.tvSendDescription);



		// choose listener
		segSendOptions.setOnCheckedChangeListener(new ScriptRadioListener(linlaSendEmail, 1));

		// disable send options if pulic url value is false
		Boolean createPublicUrl = session.invitation.createPublicUrl;
		// With no public URL requested (null or false) the send-type choice is hidden and email is
		// preselected, so the dialog can only send by mail.
		if (createPublicUrl == null || ! createPublicUrl.booleanValue()) {
			linlaSendOptions.setVisibility(View.GONE);
			segSendOptions.check(R.id.btnEmail);
			tvSendDescription.setText(getString(R.string.mod_invitations_send_by_mail));
		}

		builder.setView(layout);
		// The positive button handler gets the option group and the email field so it can read the
		// choice when the button is pressed.
		builder.setPositiveButton(R.string.create, new InvitationSendListener(this, segSendOptions, etEmail));
		builder.show();
	}


	/**
	 * Copies the parts of the invitation that are set once on open: user rows, type and permission
	 * selection, invitation code, pause state and sub-invitation row.
	 */
	public final void bindInvitation(Invitation invitation, Location.InvitationSettings invitationSettings) {
		boolean hasDestinationUser = false;
		boolean hasSourceUser = false;

		try {
			String userName = AppUtils.trimToNull(invitation.userName);
			String userEmail = AppUtils.trimToNull(invitation.userEmail);
			// Throwing here jumps to the catch, which hides the destination row; any other
			// exception from avatar loading or initials hides it the same way.
			if (userName == null && userEmail == null) {
				throw new Exception();
			}

			// The avatar is loaded only when a trimmed userId exists; the keys name the avatar and
			// id fields read from the invitation's JSON.
			if (AppUtils.trimToNull(invitation.userId) != null) {
				User.loadAvatarImage(InvitationCreationActivity.this, invitation.toJson(),
						(ImageView) findViewById(R.id.ivDstAvatar),
						"user_avatar", "user_id");

			}
			tvDstUserName.setText(userName);
			tvDstUserEmail.setText(userEmail);
			// Initials come from the name only, so a user known only by email still shows the row
			// with the email set.
			tvDstUserInitials.setText(User.firstLetter(userName));
			hasDestinationUser = true;
		} catch (Exception e) {
			linlaDstUser.setVisibility(View.GONE);
		}
		try {
			String userName = AppUtils.trimToNull(invitation.userSrcName);
			String userEmail = AppUtils.trimToNull(invitation.userSrcEmail);
			if (userName == null && userEmail == null) {
				throw new Exception();
			}

			if (AppUtils.trimToNull(invitation.userSrcId) != null) {
				User.loadAvatarImage(InvitationCreationActivity.this, invitation.toJson(),
						(ImageView) findViewById(R.id.ivSrcAvatar),
						"user_src_avatar", "user_src_id");
			}

			tvSrcUserName.setText(userName);
			tvSrcUserEmail.setText(userEmail);
			tvSrcUserInitials.setText(User.firstLetter(userName));
			hasSourceUser = true;
		} catch (Exception e) {
			linlaSrcUser.setVisibility(View.GONE);
		}


		// The whole users section is hidden only when neither the destination nor the source row
		// could be filled.
		if (!hasDestinationUser && !hasSourceUser) {
			linlaUsers.setVisibility(View.GONE);
		}

		/**
		 * InvitationType
		 */

		segType.clearCheck();
		switch (ActionType.ordinal(invitation.type)) {
			case 1:
				segType.check(R.id.btnLocation);
				tvLocationDeviceValue.setText(invitation.locationName);
				break;
			case 2:
				segType.check(R.id.btnRoom);
				tvLocationDeviceValue.setText(invitation.roomName);
				break;
			case 3:
			case 4:
				segType.check(R.id.btnDevice);
				tvLocationDeviceValue.setText(invitation.deviceName);
				break;
		}

		segUserType.clearCheck();
		// Selects the user-type segment from the permission enum; any other value shows an error
		// toast and leaves the segment cleared.
		switch(invitation.permission){
			case ADMIN:
				segUserType.check(R.id.btnAdmin);
				break;
			case INSTALLER:
				segUserType.check(R.id.btnInstaller);
				break;
			case GUEST:
				segUserType.check(R.id.btnGuest);
				break;
			default:
				Toast.makeText(InvitationCreationActivity.this, R.string.error, Toast.LENGTH_LONG).show();
				break;
		}

		if (invitation.url != null && invitation.url.length() > 0) {
			// The code is the last path segment: "a/b/XYZ" shows "XYZ"; split drops trailing empty
			// strings, so "a/b/" shows "b".
			final String[] urlParts = invitation.url.split("/");
			tvInvitationCode.setText(urlParts[urlParts.length - 1]);
		}

		// The pause switch starts checked exactly when the invitation is enabled.
		swPauseInvitation.setChecked(invitation.enabled);

		// Initial visibility only; refreshUi, which runs right after in onCreate, applies the full
		// sub-invitation visibility rule.
		if (invitationSettings.canCreateSuperguest) {
			linlaSubinvitations.setVisibility(View.VISIBLE);
		} else{
			linlaSubinvitations.setVisibility(View.GONE);
		}
	}


	//region subinvitations related methods

	public void increaseLimit(View view){
		// Upper bound 20: at 19 a tap gives 20, and at 20 taps do nothing and skip the refresh.
		if (session.invitation.subinvitations < 20){
			session.invitation.subinvitations = session.invitation.subinvitations + 1;
			refreshUi(session.invitation);
		}
	}

	public void decreaseLimit(View view){
		// Lower bound 1: at 2 a tap gives 1, and a count of 0 set by the user-type listener is not
		// lowered either.
		if (session.invitation.subinvitations > 1){
			session.invitation.subinvitations = session.invitation.subinvitations - 1;
			refreshUi(session.invitation);
		}
	}

	//endregion
}
