/*
 * Radio-group listener whose mode selects both the screen and the type of target. The permission
 * branch turns a choice on the invitation group screen into preset invitation parameters and
 * matching adapter flags. Mode 1 maps a device's entry or exit choice to an access type and
 * applies it on a worker thread. Mode 2 switches the superuser scan detection mode, reshapes its
 * extra row and saves the mode to the activity's preferences. Each branch casts target to its own
 * class, so pairing a mode with the wrong target throws ClassCastException.
 */
package app.callbacks;

import android.view.View;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;

import app.data.DayTime;
import app.data.UserInvitation;
import app.devices.SuperuserRssiDecreaseListener;
import app.devices.SuperuserRssiIncreaseListener;
import app.devices.SuperuserScanMsDecreaseListener;
import app.devices.SuperuserScanMsIncreaseListener;
import app.invitation.ui.GroupCreationHostView;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupCreationAdapter;
import util.ActionType;
import app.actions.ActionTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final int mode;
    public final Object target;

    public RadioCheckListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.mode) {
            // mode 0 and any mode not listed below: permission selection of an invitation group
            default:
                InvitationGroupCreationAdapter groupAdapter = ((InvitationGroupCreationAdapter) this.target);
                // isPressed is true only while the user is touching the button, so checks made in
                // code are ignored; NO_ID is tested first because findViewById(NO_ID) returns
                // null.
                if (checkedId != RadioGroup.NO_ID && radioGroup.findViewById(checkedId).isPressed()) {
                    Location.UserSettings.PermissionType guestType = Location.UserSettings.PermissionType.GUEST;
                    Location.UserSettings.PermissionType installerType = Location.UserSettings.PermissionType.INSTALLER;
                    Location.UserSettings.PermissionType adminType = Location.UserSettings.PermissionType.ADMIN;
                    // An id other than these three buttons leaves the adapter's previous
                    // permission in place, and the rest of the branch still runs with it.
                    if (checkedId == R.id.btnAdmin) {
                        groupAdapter.permissionType = adminType;
                    } else if (checkedId == R.id.btnInstaller) {
                        groupAdapter.permissionType = installerType;
                    } else if (checkedId == R.id.btnGuest) {
                        groupAdapter.permissionType = guestType;
                    }
                    Location.UserSettings.PermissionType selectedType = groupAdapter.permissionType;
                    GroupCreationPresenter groupCreationPresenter = ((InvitationGroupCreationActivity) groupAdapter.activity).presenter;
                    // The choice is written into the group's invitation parameters before the
                    // preset below fills in the other fields.
                    groupCreationPresenter.group.invitationParams.permission = selectedType;
                    // Begin times are formatted in UTC with the seconds fixed at 00, for example
                    // 14:37:52 UTC is written as "... 14:37:00".
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                    simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("utc"));
                    int ordinal = selectedType.ordinal();
                    GroupCreationHostView host = groupCreationPresenter.view;
                    // The branch tests the enum's ordinal, not the constant: ordinal 2 applies the
                    // admin preset, 3 the guest preset, 4 the installer preset, and any other
                    // ordinal returns with only the permission stored.
                    if (ordinal == 2) {
                        Invitation invitation = groupCreationPresenter.group.invitationParams;
                        invitation.permission = adminType;
                        // Admin preset: period type 2 starting now, no end, no duration, no
                        // subinvitations, invitation type 2, and rooms and room uids cleared.
                        invitation.periodType = 2;
                        invitation.begin = simpleDateFormat2.format(new Date());
                        UserInvitation invitationGroup = groupCreationPresenter.group;
                        Invitation invitationRef = invitationGroup.invitationParams;
                        invitationRef.end = null;
                        invitationRef.allowsSubinvitations = false;
                        invitationRef.subinvitations = 0;
                        invitationRef.type = 2;
                        invitationRef.rooms = null;
                        invitationRef.roomUids = null;
                        invitationGroup.invitationDuration = null;
                        InvitationGroupCreationActivity invitationGroupCreationActivity = (InvitationGroupCreationActivity) host;
                        // The adapter is fetched and null-checked again before every flag change,
                        // and each change calls notifyItemChanged(0), so only the first item is
                        // redrawn.
                        InvitationGroupCreationAdapter adapter = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.roomType = 2;
                            adapter.notifyItemChanged(0);
                        }
                        InvitationGroupCreationAdapter adapter2 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter2 != null) {
                            adapter2.isGuest = false;
                            adapter2.notifyItemChanged(0);
                        }
                        InvitationGroupCreationAdapter adapter3 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter3 != null) {
                            adapter3.canEditPermissions = false;
                            adapter3.notifyItemChanged(0);
                        }
                        InvitationGroupCreationAdapter adapter4 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter4 != null) {
                            adapter4.subinvitationsAllowed = false;
                            adapter4.notifyItemChanged(0);
                            return;
                        }
                        return;
                    }
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            return;
                        }
                        // Installer preset: the same fields as the admin preset, plus a fixed
                        // duration of DayTime(3, 0, 0, 0).
                        Invitation invitation2 = groupCreationPresenter.group.invitationParams;
                        invitation2.permission = installerType;
                        invitation2.periodType = 2;
                        invitation2.begin = simpleDateFormat2.format(new Date());
                        UserInvitation invitationGroup2 = groupCreationPresenter.group;
                        Invitation invitationRef2 = invitationGroup2.invitationParams;
                        invitationRef2.end = null;
                        invitationGroup2.invitationDuration = new DayTime(3, 0, 0, 0);
                        invitationRef2.allowsSubinvitations = false;
                        invitationRef2.subinvitations = 0;
                        invitationRef2.type = 2;
                        invitationRef2.rooms = null;
                        invitationRef2.roomUids = null;
                        InvitationGroupCreationActivity invitationGroupCreationActivity = (InvitationGroupCreationActivity) host;
                        InvitationGroupCreationAdapter adapter5 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter5 != null) {
                            adapter5.roomType = 2;
                            adapter5.notifyItemChanged(0);
                        }
                        InvitationGroupCreationAdapter adapter6 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter6 != null) {
                            adapter6.isGuest = false;
                            adapter6.notifyItemChanged(0);
                        }
                        // This must come after invitationDuration is assigned, because the new
                        // duration is what the header receives.
                        invitationGroupCreationActivity.updateHeader(groupCreationPresenter.group.invitationDuration);
                        InvitationGroupCreationAdapter adapter7 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter7 != null) {
                            // The installer preset turns duration editing off, the guest preset
                            // turns it on, and the admin preset leaves it unchanged.
                            adapter7.canEditDuration = false;
                            adapter7.notifyItemChanged(0);
                        }
                        InvitationGroupCreationAdapter adapter8 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter8 != null) {
                            adapter8.subinvitationsAllowed = false;
                            adapter8.notifyItemChanged(0);
                            return;
                        }
                        return;
                    }
                    // Guest preset: only the permission and duration change here; begin, end, type
                    // and rooms keep whatever earlier choices left.
                    UserInvitation invitationGroup3 = groupCreationPresenter.group;
                    invitationGroup3.invitationParams.permission = guestType;
                    invitationGroup3.invitationDuration = null;
                    InvitationGroupCreationActivity invitationGroupCreationActivity = (InvitationGroupCreationActivity) host;
                    InvitationGroupCreationAdapter adapter9 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                    if (adapter9 != null) {
                        adapter9.isGuest = true;
                        adapter9.notifyItemChanged(0);
                    }
                    // When the location allows superguests, the subinvitation flag is left as it
                    // was; otherwise it is forced off.
                    if (groupCreationPresenter.location.invitationSettings.canCreateSuperguest) {
                        invitationGroupCreationActivity.presenter.getClass();
                    } else {
                        InvitationGroupCreationAdapter adapter10 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter10 != null) {
                            adapter10.subinvitationsAllowed = false;
                            adapter10.notifyItemChanged(0);
                        }
                    }
                    // For a card of type 3 the header is refreshed with the now-null duration; for
                    // other card types permission editing is locked instead.
                    if (ActionType.isEqual(3, groupCreationPresenter.card.type)) {
                        invitationGroupCreationActivity.updateHeader(groupCreationPresenter.group.invitationDuration);
                    } else {
                        InvitationGroupCreationAdapter adapter11 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                        if (adapter11 != null) {
                            adapter11.canEditPermissions = false;
                            adapter11.notifyItemChanged(0);
                        }
                    }
                    InvitationGroupCreationAdapter adapter12 = (InvitationGroupCreationAdapter) invitationGroupCreationActivity.recyclerView.getAdapter();
                    if (adapter12 != null) {
                        adapter12.canEditDuration = true;
                        adapter12.notifyItemChanged(0);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                DeviceSettingsAdapter deviceSettingsAdapter = ((DeviceSettingsAdapter) this.target);
                deviceSettingsAdapter.getClass();
                Device.AccessType accessType = Device.AccessType.ENTRY;
                // ENTRY is the default, so only btnOptionRight yields EXIT; btnOptionLeft and any
                // other id give ENTRY.
                if (checkedId != R.id.btnOptionLeft && checkedId == R.id.btnOptionRight) {
                    accessType = Device.AccessType.EXIT;
                }
                // The adapter's host must be a DeviceSettingsActivity, whose presenter receives
                // the change.
                DevicePresenter presenter = ((DeviceSettingsActivity) deviceSettingsAdapter.host).presenter;
                presenter.getClass();
                // Runs ActionTask action 6 off the main thread, so the device access type is applied
                // without blocking the UI.
                new Thread(new ActionTask(6, presenter, accessType)).start();
                return;
            case 2:
                ZalnovelSuperuserSettingsActivity zalnovelSuperuserSettingsActivity = (ZalnovelSuperuserSettingsActivity) this.target;
                // Mode values: 0 for the normal button and for any unknown id, 1 for compare, 2
                // for limit.
                int detectionMode;
                if (checkedId == R.id.btnDetectionModeNormal) {
                    detectionMode = 0;
                    // Normal mode has no extra setting, so the extra row is hidden.
                    zalnovelSuperuserSettingsActivity.detectionModeExtraLayout.setVisibility(View.GONE);
                } else if (checkedId == R.id.btnDetectionModeCompare) {
                    detectionMode = 1;
                    zalnovelSuperuserSettingsActivity.detectionModeExtraLayout.setVisibility(View.VISIBLE);
                    zalnovelSuperuserSettingsActivity.detectionModeExtraTitle.setText(zalnovelSuperuserSettingsActivity.getString(R.string.interval));
                    // Compare mode shows the scan interval with an ms suffix, for example a
                    // scanDetectionMs of 500 reads "500ms".
                    zalnovelSuperuserSettingsActivity.detectionModeExtraValue.setText(zalnovelSuperuserSettingsActivity.scanDetectionMs + "ms");
                    // The shared minus and plus buttons are rewired on each switch, so they act on
                    // the value of the mode now shown.
                    zalnovelSuperuserSettingsActivity.decreaseIntervalButton.setOnClickListener(new SuperuserScanMsDecreaseListener(zalnovelSuperuserSettingsActivity, 1));
                    zalnovelSuperuserSettingsActivity.increaseIntervalButton.setOnClickListener(new SuperuserScanMsIncreaseListener(zalnovelSuperuserSettingsActivity, 1));
                } else if (checkedId == R.id.btnDetectionModeLimit) {
                    detectionMode = 2;
                    zalnovelSuperuserSettingsActivity.detectionModeExtraLayout.setVisibility(View.VISIBLE);
                    zalnovelSuperuserSettingsActivity.detectionModeExtraTitle.setText(zalnovelSuperuserSettingsActivity.getString(R.string.rssi_limit));
                    // Limit mode shows the RSSI limit in dBm, for example -80 reads "-80dBm".
                    zalnovelSuperuserSettingsActivity.detectionModeExtraValue.setText(zalnovelSuperuserSettingsActivity.scanDetectionRssiLimit + "dBm");
                    zalnovelSuperuserSettingsActivity.decreaseIntervalButton.setOnClickListener(new SuperuserRssiIncreaseListener(zalnovelSuperuserSettingsActivity, 1));
                    zalnovelSuperuserSettingsActivity.increaseIntervalButton.setOnClickListener(new SuperuserRssiDecreaseListener(zalnovelSuperuserSettingsActivity, 1));
                } else {
                    // An unrecognized id saves mode 0 but leaves the extra row as it was.
                    int unsetValue = ZalnovelSuperuserSettingsActivity.UNSET_VALUE;
                    detectionMode = 0;
                }
                // The mode is saved on every change; apply updates the in-memory preferences at
                // once and writes the file in the background.
                SharedPreferences.Editor edit = zalnovelSuperuserSettingsActivity.getPreferences().edit();
                edit.putInt("scan_detection_mode", detectionMode);
                edit.apply();
                return;
        }
    }
}
