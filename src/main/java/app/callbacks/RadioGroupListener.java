/*
 * Reacts to a radio-group selection in one of four places, picked by kind, with target cast to
 * match. Kind 1 maps day, week and month to a DeviceListAdapter layout mode and redraws the list.
 * Kind 2 maps low, medium and high to levels 0 to 2 and starts a DeviceConnectTask2 thread. Kind 3
 * stores the interface type in preferences. Any other kind updates an invitation group's type and
 * refreshes the first row of the creation list. Ids that match no button fall back to defaults.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import util.ActionType;
import app.invitation.ui.InvitationGroupCreationAdapter;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.GroupCreationHostView;

public final class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    /**
     * Here kind comes first, before target, unlike the other callbacks in this package, which take
     * kind last.
     */
    public RadioGroupListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 1:
                DeviceListAdapter adapter = (DeviceListAdapter) target;
                // btnDay gives 6, btnWeek 4 and btnMonth 2. Any other id, including no selection,
                // gives 0.
                if (checkedId == R.id.btnDay) {
                    adapter.layoutMode = 6;
                } else if (checkedId == R.id.btnWeek) {
                    adapter.layoutMode = 4;
                } else if (checkedId == R.id.btnMonth) {
                    adapter.layoutMode = 2;
                } else {
                    adapter.layoutMode = 0;

                }
                // The statistics row is redrawn for the chosen period (buildGraphic reads
                // layoutMode when the row binds).
                adapter.notifyDataSetChanged();
                return;
            case 2:
                DeviceSettingsAdapter adapter2 = (DeviceSettingsAdapter) target;
                // An unknown id falls back to 1, the same as medium.
                int level = checkedId == R.id.btnLow ? 0 : checkedId == R.id.btnMedium ? 1 : checkedId == R.id.btnHigh ? 2 : 1;
                DevicePresenter presenter = ((DeviceSettingsActivity) adapter2.host).presenter;
                // The work runs on a new thread, so this handler returns at once.
                new Thread(new DeviceConnectTask2(presenter, level, 0)).start();
                break;
            case 3:
                ZalnovelSuperuserSettingsActivity activity = (ZalnovelSuperuserSettingsActivity) target;
                // Legacy stores 1 and new stores 2; anything else falls back to 1.
                int type = checkedId == R.id.btnInterfaceTypeLegacy ? 1 : checkedId == R.id.btnInterfaceTypeNew ? 2 : 1;
                SharedPreferences.Editor editor = activity.getPreferences().edit();
                // The value is stored with putLong, so readers must use getLong. apply writes the
                // change asynchronously.
                editor.putLong("interface_type", type);
                editor.apply();
                break;
            default:
                InvitationGroupCreationAdapter adapter3 = (InvitationGroupCreationAdapter) target;
                // The handler only acts when the checked button is currently pressed, so checks
                // made from code are ignored. NO_ID is tested first because findViewById returns
                // null for it.
                if (checkedId != RadioGroup.NO_ID && group.findViewById(checkedId).isPressed()) {
                    // Other ids leave roomType unchanged, and the previous value is still written
                    // to the invitation params below.
                    if (checkedId == R.id.btnLocation)
                        adapter3.roomType = 2;
                    else if (checkedId == R.id.btnRoom)
                        adapter3.roomType = 3;
                    int roomType = adapter3.roomType;
                    GroupCreationPresenter groupPresenter = ((InvitationGroupCreationActivity) adapter3.activity).presenter;
                    groupPresenter.group.invitationParams.type = roomType;
                    // The branches below test the ordinal that ActionType derives from roomType,
                    // not roomType itself.
                    int ordinal = ActionType.ordinal(roomType);
                    GroupCreationHostView groupView = groupPresenter.view;
                    // Location case: the params take the presenter's location uid and drop any
                    // room list.
                    if (ordinal == 1) {
                        // Location selected: store its uid and show its name
                        Invitation invitation = groupPresenter.group.invitationParams;
                        com.sylemex.sentiolibrary.models.Location location = groupPresenter.location;
                        String uid = location.uid;
                        invitation.locUid = uid;
                        invitation.roomUids = null;
                        String name = location.name;
                        // A missing name is looked up by uid, or the current location's name is
                        // used when uid is also null.
                        if (name == null) {
                            if (uid != null) {
                                name = Location.getLocationName((Context) groupView, uid);
                            } else {
                                name = Location.getCurrentLocationName((Context) groupView);
                            }
                        }
                        InvitationGroupCreationActivity creationActivity = (InvitationGroupCreationActivity) groupView;
                        // The adapter is fetched twice, and each change notifies row 0 separately.
                        // A null adapter skips the update.
                        InvitationGroupCreationAdapter listAdapter = (InvitationGroupCreationAdapter) creationActivity.recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.selectionText = name;
                            listAdapter.notifyItemChanged(0);
                        }
                        InvitationGroupCreationAdapter listAdapter2 = (InvitationGroupCreationAdapter) creationActivity.recyclerView.getAdapter();
                        if (listAdapter2 != null) {
                            listAdapter2.roomSelectable = false;
                            listAdapter2.notifyItemChanged(0);
                        }
                    } else if (ordinal == 2) {
                        Room[] rooms = groupPresenter.group.invitationParams.rooms;
                        InvitationGroupCreationActivity creationActivity = (InvitationGroupCreationActivity) groupView;
                        creationActivity.setRooms(rooms);
                        InvitationGroupCreationAdapter listAdapter = (InvitationGroupCreationAdapter) creationActivity.recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.roomSelectable = true;
                            listAdapter.notifyItemChanged(0);
                        }
                    }
                }
                break;

        }
    }
}
