/*
 * Acts as one click listener for many screens and picks its behaviour by an int action code set at
 * construction. The target and extra fields carry that case's objects and are cast to the types
 * the chosen case expects. A caller must therefore pair each code with matching objects, or
 * onClick throws ClassCastException. Cases open detail or edit activities, step a counter or
 * accuracy value, rebuild a room-type list, forward to static helpers of other classes, or open
 * the store page. Any code outside 0 to 9 goes to the challenge button handler.
 */
package app.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.extra.ZalnovelDeviceScriptActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupCreationActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupListActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.LocationRoomCreateActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.user.checks.BatteryOptimizationEmui6Check;
import com.sylemex.zalnovel.user.checks.MobileConfigureFragment;
import com.sylemex.zalnovel.user.checks.ZalnovelNotificationsEnabledCheck;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.stripe.android.stripe3ds2.views.ChallengeActivity;
import com.stripe.android.stripe3ds2.views.ThreeDS2Button;

import java.util.ArrayList;

import com.google.android.gms.maps.CameraUpdateFactory;
import app.data.UserInvitation;
import app.invitation.ui.InvitationGroupListAdapter;
import app.location.ActionTask;
import app.location.DeviceStateMap;
import app.location.RoomEditPresenter;
import app.location.RoomSelectAdapter;

public final class MultiActionClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick. Codes 0 to 9 have their own branches, and anything else falls
     * to the default.
     */
    public final int action;
    public final Object target;
    public final Object extra;

    public MultiActionClickListener(final int action, final Object target, final Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(final View v) {
        DeviceListAdapter adapter;
        Device device;
        switch (this.action) {
            case 0:
                adapter = (DeviceListAdapter) this.target;
                device = (Device) this.extra;
                // Case 0 is the row click from DeviceListAdapter, and the device goes into the
                // intent under the key device.
                Context deviceContext = adapter.context;
                Intent deviceIntent = new Intent(deviceContext, DeviceInfoActivity.class);
                deviceIntent.putExtra("device", device);
                deviceContext.startActivity(deviceIntent);
                return;
            case 1:
                final ZalnovelDeviceScriptActivity activity = (ZalnovelDeviceScriptActivity) this.target;
                final TextView textView = (TextView) this.extra;
                // Each click adds 1000 repetitions and shows the new total, so 2000 becomes 3000.
                activity.repetitions += 1000;
                textView.setText(Integer.toString(activity.repetitions));
                return;
            case 2:
                final InvitationGroupListAdapter groupListAdapter = (InvitationGroupListAdapter) this.target;
                final InvitationGroupListActivity groupListActivity = (InvitationGroupListActivity) groupListAdapter.activity;
                final InvitationGroupListAdapter.ListItem item = (InvitationGroupListAdapter.ListItem) this.extra;
                final UserInvitation group = item.group;
                // The intent uses the presenter's context and carries both the chosen group and
                // the presenter's full invitation list.
                Context groupContext = groupListActivity.presenter.context;
                Intent groupIntent = new Intent(groupContext, InvitationGroupCreationActivity.class);
                groupIntent.putExtra("invitation_group", group);
                groupIntent.putExtra("invitation_list", groupListActivity.presenter.invitationList);
                groupContext.startActivity(groupIntent);
               return;
            case 3:
                DeviceStateMap stateMap = (DeviceStateMap) this.target;
                device = (Device) this.extra;
                LocationKitDevicesActivity locationKitDevicesActivity = (LocationKitDevicesActivity) stateMap.activity;
                ActionTask task = locationKitDevicesActivity.presenter;
                Context infoContext = (Context) task.activity;
                Intent infoIntent = new Intent(infoContext, DeviceInfoActivity.class);
                infoIntent.putExtra("device", device);
                // two device types are opened as access doors
                int ordinal = device.type.ordinal();
                // The check depends on enum declaration order, so reordering the type enum changes
                // which devices get this tag. The result returns to the activity with request code
                // 0.
                if (ordinal == 6 || ordinal == 16) {
                    infoIntent.putExtra("type", "ACCESS_DOOR");
                }
                ((Activity) task.activity).startActivityForResult(infoIntent, 0);
                return;
            case 4:
                RoomSelectAdapter roomSelectAdapter = (RoomSelectAdapter) this.target;
                Room room = (Room) this.extra;
                RoomEditPresenter presenter = roomSelectAdapter.activity.presenter;
                Room editedRoom = presenter.room;

                boolean custom;
                // A name counts as custom when it is non-empty and differs from the type name, and
                // only a non-custom name follows the new type. The comparison uses the old type,
                // since the type has not changed yet.
                if (editedRoom.name != null && !editedRoom.name.isEmpty() && !editedRoom.name.equals(editedRoom.getTypeName((Context) presenter.activity))) {
                    custom = true;
                } else {
                    custom = false;
                }
                editedRoom.type = room.type;
                if (!custom) {
                    // Runs after the type change, so this yields the newly chosen type's name.
                    editedRoom.name = editedRoom.getTypeName((Context) presenter.activity);
                }
                ArrayList rooms = presenter.api.listRoomTypes();
                ArrayList list = new ArrayList<>();
                for  (Object r: rooms) {
                    Room roomObj = (Room) r;
                    // Each pair flags whether that room type equals the one just picked, so the
                    // picked type's entry is marked true.
                    list.add(new Pair<>(roomObj, roomObj.type == room.type));
                }

                LocationRoomCreateActivity roomCreateActivity = (LocationRoomCreateActivity) presenter.activity;
                RoomSelectAdapter roomsAdapter = (RoomSelectAdapter) roomCreateActivity.roomKitsList.getAdapter();
                // The adapter's list is replaced and refreshed, then the name field and options
                // menu are redrawn for the edited room.
                roomsAdapter.rooms = list;
                roomsAdapter.notifyDataSetChanged();

                roomCreateActivity.roomNameInput.setText(roomCreateActivity.presenter.room.name);
                roomCreateActivity.invalidateOptionsMenu();
                return;
            case 5:
                LocationSettingsActivity locationSettingsActivity = (LocationSettingsActivity) this.target;
                Location location = (Location) this.extra;

                // shrink the accuracy radius by 10 m, never below 200 m
                double accuracy = Math.max(200.0, location.getAccuracy() - 10.0);
                if (accuracy < 200) {
                    return;
                }
                // Example: 260 m becomes 250 m, and 205 m is held at 200 m.
                location.accuracy = accuracy;
                locationSettingsActivity.locationAccuracyText.setText((int) accuracy + "m");
                locationSettingsActivity.marker.setRadius(accuracy);
                // zoom level derived from the accuracy radius
                int zoom = (int) (16 - Math.log((200 + location.getAccuracy()) / 500) / Math.log(2));
                // Zoom comes from getAccuracy(). At 250 it is 16 − log2(450/500) ≈ 16.15,
                // truncated to 16; at 1000 it is about 14.74, truncated to 14. Larger radii give
                // lower zoom.
                CameraPosition cameraPosition = new CameraPosition(new LatLng(location.lat, location.lng), zoom, 0, 0);
                locationSettingsActivity.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // After the camera moves, the geofence is added again with the new accuracy, and
                // the presenter receives the new value.
                locationSettingsActivity.addLocationGeofence(location);
                locationSettingsActivity.presenter.updateAccuracy(location.getAccuracy());
                return;
            case 6:
                BatteryOptimizationEmui6Check batteryOptimizationEmui6Check = (BatteryOptimizationEmui6Check) this.target;
                Activity activity_6 = (Activity) this.extra;
                // Cases 6 to 8 pass the clicked view along to static helpers on the target's
                // class.
                BatteryOptimizationEmui6Check.dispatchClick(batteryOptimizationEmui6Check, activity_6, v);
                return;
            case 7:
                RelativeLayout videoLayout = (RelativeLayout) this.target;
                VideoView videoView = (VideoView) this.extra;
                MobileConfigureFragment.hideVideo(videoLayout, videoView, v);
                return;
            case 8:
                ZalnovelNotificationsEnabledCheck zalnovelNotificationsEnabledCheck = (ZalnovelNotificationsEnabledCheck) this.target;
                Activity activity_8 = (Activity) this.extra;
                ZalnovelNotificationsEnabledCheck.openAppSettings(zalnovelNotificationsEnabledCheck, activity_8, v);
                    return;
            case 9:
                // Action 9 opens the store page for the app.
                // The target is the notification receiver that built the snackbar; the store
                // listing of this same app is opened from the given context.
                Context context = (Context) this.extra;
                Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                        android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                // This flag is needed because the given context need not be an activity.
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(storeIntent);
                return;
            default:
                ThreeDS2Button threeDS2Button = (ThreeDS2Button) this.target;
                ChallengeActivity challengeActivity = (ChallengeActivity) this.extra;
                // Default: any other code hands the button, the challenge activity and the view to
                // ChallengeActivity.j.
                ChallengeActivity.j(threeDS2Button, challengeActivity, v);
        }
    }
}
