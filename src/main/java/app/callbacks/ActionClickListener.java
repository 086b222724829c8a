/*
 * Handles clicks for several screens through one listener, where the action code picks the
 * behaviour. `target` holds the object the click acts on, such as an adapter or activity, and
 * `payload` holds the clicked item or the open dialog. Each branch casts both fields to the types
 * its action expects, so the creator must pair the code with matching objects or the click throws
 * `ClassCastException`. Picker branches return the chosen room or device to the calling screen
 * with `RESULT_OK` and finish it. Other branches edit an access level, schedule or room selection
 * and refresh the list, or open a share chooser.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import app.protect.DeviceAccessAdapter;
import app.invitations.InvitationSession;
import app.invitations.LocationListAdapter;
import app.invitations.RoomSelectionPresenter;
import app.invitations.ScheduleAdapter;
import app.invitations.SchedulePresenter;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceRoomSelectionActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.invitations.InvitationRoomSelectionActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.ProgramGraphicView;
import com.sylemex.zalnovel.widget.EasyLockDoorAlertActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Room;
import com.stripe.android.view.ShippingMethodAdapter;

import java.util.ArrayList;
import java.util.Collections;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in `onClick`; codes 0 to 8 have their own branches and any other value
     * goes to the default branch.
     */
    public final int action;
    /**
     * The clicked item or dialog, cast per action: a `Room`, `Device`, `AccessItem`, `TimeSlot`,
     * `Uri`, `AlertDialog` or view holder.
     */
    public final Object payload;
    /**
     * The adapter or activity the click acts on, cast per action.
     */
    public final Object target;

    public ActionClickListener(final int action, final Object target, final Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            default: {
                // Passes the target adapter, the payload view holder and the clicked view to the
                // static method `a` of `ShippingMethodAdapter`.
                ShippingMethodAdapter.a((ShippingMethodAdapter) this.target,
                        (ShippingMethodAdapter.ShippingMethodViewHolder) this.payload, view);
                return;
            }
            case 8: {
                // The door-left-open alert's button: the dialog closes and so does its screen.
                ((androidx.appcompat.app.AlertDialog) this.payload).dismiss();
                ((EasyLockDoorAlertActivity) this.target).finish();
                return;
            }
            case 7: {
                // A room row of the trigger room picker (app.triggers.RoomListAdapter).
                final app.triggers.RoomListAdapter roomListAdapter = (app.triggers.RoomListAdapter) this.target;
                final Room room = (Room) this.payload;
                final Intent intent = new Intent();
                // The room goes back under the key "room"; `RESULT_OK` followed by `finish`
                // delivers it to the screen that started this picker.
                intent.putExtra("room", room);
                final Activity context = (Activity) roomListAdapter.context;
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
                return;
            }
            case 6: {
                final DeviceAccessAdapter deviceAccessAdapter = (DeviceAccessAdapter) this.target;
                final DeviceAccessAdapter.AccessItem accessItem = (DeviceAccessAdapter.AccessItem) this.payload;
                final int default_TYPE = DeviceAccessAdapter.DEFAULT_TYPE;
                deviceAccessAdapter.getClass();
                final int level = accessItem.level;
                // Moves the item up one level only while its level is above zero, so level 2
                // becomes 1 and level 0 stays unchanged. Sorting after the move keeps the list in
                // its natural order before the adapter redraws.
                if (level > 0) {
                    deviceAccessAdapter.moveItem(accessItem, level - 1);
                    Collections.sort(deviceAccessAdapter.items);
                    deviceAccessAdapter.notifyDataSetChanged();
                }
                return;
            }
            case 5: {
                // A device row of the location device picker (app.location.DeviceListAdapter).
                final app.location.DeviceListAdapter selectionAdapter = (app.location.DeviceListAdapter) this.target;
                final Device device = (Device) this.payload;
                final Intent intent2 = new Intent();
                // The device goes back under the key "selected_device" with `RESULT_OK`.
                intent2.putExtra("selected_device", device);
                final Activity context = (Activity) selectionAdapter.context;
                context.setResult(Activity.RESULT_OK, intent2);
                context.finish();
                return;
            }
            case 4: {
                final ScheduleAdapter scheduleAdapter = (ScheduleAdapter) this.target;
                final ProgramGraphicView.TimeSlot interval = (ProgramGraphicView.TimeSlot) this.payload;
                final SchedulePresenter presenter = ((InvitationScheduleActivity) scheduleAdapter.activity).presenter;
                presenter.getClass();
                final ArrayList list = new ArrayList<>();
                final Invitation schedule = presenter.schedule;
                // Keeps every slot except those whose start and end both equal the tapped
                // interval. With slots 9–10 and 9–12, tapping 9–10 leaves only 9–12; a slot
                // matching only one end stays.
                for (final Invitation.TimeSlot timeSlot : schedule.timeSlots) {
                    if (!timeSlot.startTime.equals(interval.start) || !timeSlot.endTime.equals(interval.end)) {
                        list.add(timeSlot);
                    }
                }
                // Java arrays have a fixed length, so the kept slots are copied into a new array
                // before the presenter redraws.
                schedule.timeSlots = (Invitation.TimeSlot[]) list.toArray(new Invitation.TimeSlot[0]);
                presenter.refreshView();
                return;
            }
            case 3: {
                final LocationListAdapter listAdapter = (LocationListAdapter) this.target;
                final Room room2 = (Room) this.payload;
                final int viewType = LocationListAdapter.VIEW_TYPE;
                listAdapter.getClass();
                // Flips the room's selected flag; the new value decides whether the room is
                // removed from or added to the presenter's selection.
                final boolean enter = !room2.enter;
                room2.enter = enter;
                final InvitationRoomSelectionActivity invitationRoomSelectionActivity =
                        (InvitationRoomSelectionActivity) listAdapter.host;
                final MenuItem item = invitationRoomSelectionActivity.menu.findItem(R.id.select_item);
                int n;
                if (!enter) {
                    final ArrayList<Room> selectedRooms = invitationRoomSelectionActivity.presenter.selectedRooms;
                    // Removes the first selected room with the same uid. The break stops iteration
                    // right after the removal, which avoids a `ConcurrentModificationException`
                    // from the for-each loop.
                    for (final Room room3 : selectedRooms) {
                        if (room3.uid.equals(room2.uid)) {
                            selectedRooms.remove(room3);
                            break;
                        }
                    }
                    // The select menu item stays visible only while at least one room is selected.
                    // `n` is set to 0, so the other rows are left unchanged.
                    item.setVisible(!selectedRooms.isEmpty());
                    n = 0;
                } else {
                    final RoomSelectionPresenter presenter3 = invitationRoomSelectionActivity.presenter;
                    final boolean replaceSelection = presenter3.replaceSelection;
                    final ArrayList<Room> selectedRooms2 = presenter3.selectedRooms;
                    // In replace mode the selection is cleared first, so it holds just this room.
                    if (replaceSelection) {
                        selectedRooms2.clear();
                    }
                    selectedRooms2.add(room2);
                    n = selectedRooms2.size();
                    item.setVisible(n > 0);
                }
                // When this room is the only selection, every other row's flag is cleared so only
                // it shows as selected. In replace mode this runs on each pick, giving single
                // choice; otherwise only the first pick clears the others.
                if (n == 1) {
                    for (final Room room4 : listAdapter.rooms) {
                        if (room4.equals(room2)) {
                            continue;
                        }
                        room4.enter = false;
                    }
                }
                listAdapter.notifyDataSetChanged();
                return;
            }
            case 2: {
                final InvitationCreationActivity invitationCreationActivity = (InvitationCreationActivity) this.target;
                final androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) this.payload;
                final InvitationSession session = invitationCreationActivity.session;
                final ZalnovelActivity activity = (ZalnovelActivity) session.activity;
                final Intent intent3 = new Intent();
                // Shares the invitation's public URL as plain text through a chooser titled with
                // `send_to`. The chooser starts before the session's activity finishes, and the
                // dialog is dismissed last.
                intent3.setAction("android.intent.action.SEND");
                intent3.putExtra("android.intent.extra.TEXT", session.invitation.publicUrl);
                intent3.setType("text/plain");
                activity.startActivity(Intent.createChooser(intent3, activity.getText(R.string.send_to)));
                activity.finish();
                dialog.dismiss();
                return;
            }
            case 1: {
                final LogAdapter videoLogAdapter = (LogAdapter) this.target;
                final Uri uri = (Uri) this.payload;
                videoLogAdapter.getClass();
                final Intent intent4 = new Intent();
                // Shares the clicked video `Uri` as `video/mp4` through a chooser with an empty
                // title, started from the adapter's context.
                intent4.setAction("android.intent.action.SEND");
                intent4.putExtra("android.intent.extra.STREAM", uri);
                intent4.setType("video/mp4");
                final Intent chooser = Intent.createChooser(intent4, "");
                videoLogAdapter.context.startActivity(chooser);
                return;
            }
            case 0: {
                // A room row of the device room picker (app.callbacks.RoomListAdapter).
                final RoomListAdapter deviceRoomAdapter = (RoomListAdapter) this.target;
                final Room room5 = (Room) this.payload;
                final Activity activity2 = (DeviceRoomSelectionActivity) deviceRoomAdapter.owner;
                activity2.getClass();
                final Intent intent5 = new Intent();
                // The chosen room goes back to the device room selection screen's caller under
                // "room" with `RESULT_OK`.
                intent5.putExtra("room", room5);
                activity2.setResult(Activity.RESULT_OK, intent5);
                activity2.finish();
                return;
            }
        }
    }
}
