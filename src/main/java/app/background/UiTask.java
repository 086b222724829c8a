/*
 * Runnable that carries an integer task code plus two untyped objects, and when run switches on
 * the code to one of 22 branches. Each branch casts target and payload to the types it expects, so
 * a mismatch fails with ClassCastException. Branches that call managers or the database hand any
 * UI follow-up to the main looper through a Handler. Branches that touch views or dialogs directly
 * must themselves run on the main thread. Branch 1 also blocks its thread on each device update in
 * turn.
 */
package app.background;

import account.LocationNavigator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;


import broadcast.BroadcastHelper;
import app.callbacks.StateHolder;
import app.callbacks.ConnectProgressListener;
import app.callbacks.DialogClickListener2;
import app.callbacks.DeviceAccessHolder;
import app.callbacks.DeviceInfoPresenter;
import app.callbacks.DeviceSetupPresenter;
import app.callbacks.SyncCallback;
import compat.DeviceIcons;
import app.data.Friend;
import app.data.FriendSaver;
import app.data.InvitationsResponse;
import app.invitation.ui.ActionDialogListener;
import app.invitation.ui.CardTaskHolder;
import app.invitation.ui.GroupCreationHostView;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.GroupCreationToastTask;
import app.invitation.ui.InvitationGroupListAdapter;
import app.invitation.ui.LoadGroupsTask;
import app.invitations.CreationErrorToastRunnable;
import app.invitations.GenericErrorToastRunnable;
import app.invitations.InvitationActivity;
import app.invitations.InvitationSession;
import app.invitations.MaxInvitationsToastRunnable;
import app.invitations.NotAllowedToastRunnable;
import app.listeners.ActionClickListener;
import app.location.ActionTask;
import app.location.DeviceStateMap;
import app.location.LocationData;
import app.location.PresenterTask;
import app.triggers.RequestContext;
import app.triggers.UserSelectionContext;
import app.utilities.AddressResultAdapter;
import app.utilities.AddressState;
import app.widgets.ListItem;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.NotificationManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceConfigAccessLevelActivity;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupListActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.utils.AddressGeocoderActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

import database.DatabaseHelper;
import database.MainApplication;

import geofence.GeofenceManager;
import geofence.TriggerReason;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;

public final class UiTask implements Runnable {

    /**
     * Selects the branch in run: 0 to 20 have their own cases, and any other value, negatives
     * included, falls to the default branch.
     */
    public final int taskType;
    /**
     * Object the branch acts on; its required type depends on taskType, for example a presenter,
     * activity, context, view, trigger or device.
     */
    public final Object target;
    /**
     * Branch input whose type also depends on taskType, such as a uid, a list, a dialog or a
     * bitmap.
     */
    public final Object payload;

    public UiTask(int taskType, Object target, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Appends a room row (item type 2) with the room's device count to the presenter's shared log
     * list, then asks the presenter to refresh on the main thread; presenter.view must be a
     * Context for the count.
     */
    private final void addRoomEntry() {
        LocationMainPresenter presenter = (LocationMainPresenter) target;
        Room room = (Room) payload;

        // Locked on the list itself so the add does not interleave with other code that locks the
        // same list.
        synchronized (presenter.state.logEntries) {
            ListItem item = new ListItem();
            item.type = 2;
            item.data = room;
            item.count = room.countDevices((Context) presenter.view);

            presenter.state.logEntries.add(item);
        }

        // Posted only after the item is in the list, so the PresenterTask with code 1 finds the
        // new row.
        new Handler(Looper.getMainLooper()).post(new PresenterTask(presenter, 1));
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                // Refreshes one location from the server and restarts geofencing; restart is
                // called on the failure path too, so zones follow whichever locations remain.
                NotificationManager manager = (NotificationManager) target;
                String locationUid = (String) payload;

                try {
                    LocationManager.getInstance(manager.appContext).fetchLocationInfo(locationUid);
                    GeofenceManager.getInstance(manager.appContext).restart();
                }
                catch (LocationManager.RecurrentUserWithoutAccessException
                       | LocationManager.UserWithoutLocationsException
                       | LocationManager.LocationNotExistException
                       | JSONException
                       | LocationManager.UnknownErrorException exception) {
                    // On any listed failure the location is treated as gone: its cached copy, if
                    // present, is deleted and geofencing restarted without it.
                    exception.printStackTrace();
                    Location location;

                    if ((location = Location.getLocation(manager.appContext, locationUid)) != null) {
                        location.deleteFromCache(manager.appContext);
                        GeofenceManager.getInstance(manager.appContext).restart();
                    }

                    // A MainApplication.counter of 0 counts as background; the cancel broadcast
                    // goes out only in the foreground and only when the failed uid is the current
                    // location.
                    boolean background = MainApplication.counter == 0;

                    if (!background && Location.getCurrentLocationUID(manager.appContext).equals(locationUid))
                        BroadcastHelper.getInstance(manager.appContext).sendBroadcast(new Intent("FCMService.InvitationCancel"));
                }
                break;
            }
            case 1: {
                DeviceAccessHolder holder = (DeviceAccessHolder) target;
                List<List<Device>> devices = (List<List<Device>>) payload;
                StateHolder helper = holder.helper;

                // The list index is the access level each device should end up with
                for (int level = 0; level < devices.size(); level++) {
                    // Devices already at their list's level are skipped; for example, [[A(level
                    // 1)], [B(level 1)]] updates only A, to 0, and leaves B alone.
                    for (Device device : devices.get(level)) {
                        if (device.accessLevel.intValue() != level) {
                            // One-element array so the callback can write the outcome; 0 until
                            // it does, 1 means success, and any other value or an interrupt ends
                            // the whole loop with the error task.
                            int[] result = {0};
                            // Set on the model before the call, which is given the field name
                            // access_level to update.
                            device.accessLevel = level;
                            device.apiUpdate(helper.holder.activity.getApplicationContext(), new SyncCallback(result), "access_level");

                            // Block until the update callback reports its result
                            synchronized (result) {
                                try {
                                    // Checked before waiting, so a callback that finished before
                                    // this block was entered does not leave the thread waiting;
                                    // the loop also re-checks after a spurious wakeup.
                                    while (result[0] == 0)
                                        result.wait();
                                    if (result[0] == 1) {
                                        // Continues the inner for loop with the next device,
                                        // skipping the error path below.
                                        continue;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                DeviceConfigAccessLevelActivity activity = helper.holder.activity;
                                // The toast is posted to the main looper, and the return abandons
                                // any remaining devices; devices earlier in the loop are not
                                // reverted.
                                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show());
                                return;
                            }
                        }
                    }
                }

                // Reached only when every device that needed a change reported 1; posts
                // TaskRunnable with code 3 to the main looper.
                DeviceConfigAccessLevelActivity activity = helper.holder.activity;
                new Handler(Looper.getMainLooper()).post(new app.clockin.TaskRunnable(3, activity));
                break;
            }
            case 2: {
                DeviceInfoPresenter presenter = (DeviceInfoPresenter) target;
                Device.AccessType localAccess = (Device.AccessType) payload;

                try {
                    // Adds the presenter's device with the chosen access type; the listed failures
                    // are only logged, and nothing is shown to the user.
                    presenter.deviceActions.addDevice(presenter.activity, presenter.device.uid, localAccess);
                }
                catch (DeviceManager.UnknownErrorException
                       | LocationManager.RoomNotExistsException
                       | DeviceManager.DeviceNotExistsException
                       | com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException exception) {
                    exception.printStackTrace();
                }
                break;
            }
            case 3: {
                DeviceSetupPresenter presenter = (DeviceSetupPresenter) target;
                Device device = (Device) payload;
                ((DeviceLinkActivity) presenter.activity).showNextDevicePairingDialog(device);
                break;
            }
            case 4: {
                ZalnovelBeaconConfigActivity activity = (ZalnovelBeaconConfigActivity) target;
                ProgressDialog progressDialog = (ProgressDialog) payload;

                // Reports the beacon config failure, hides the progress dialog only if it is still
                // showing, and clears the size choice so nothing stays selected.
                Toast.makeText(activity, R.string.device_beacon_config_error, Toast.LENGTH_SHORT).show();

                if (progressDialog.isShowing())
                    progressDialog.hide();

                activity.beaconSizeGroup.clearCheck();
                break;
            }
            case 5: {
                ConnectProgressListener listener = (ConnectProgressListener) target;
                ProgressDialog progressDialog = (ProgressDialog) payload;

                // Same error handling as the beacon activity branch, but with no size selection to
                // reset.
                Toast.makeText(listener.activity, R.string.device_beacon_config_error, Toast.LENGTH_SHORT).show();

                if (progressDialog.isShowing())
                    progressDialog.hide();
                break;
            }
            case 6: {
                InvitationSession presenter = (InvitationSession) target;
                String masterContactUID = (String) payload;
                InvitationActivity activity = presenter.activity;

                // The invitation's uid is overwritten with its objectUid before sending.
                presenter.invitation.uid = presenter.invitation.objectUid;

                try {
                    // Sent to exactly one contact; finish runs only when sendInvitation returns
                    // without throwing.
                    presenter.presenterHelper.sendInvitation((ZalnovelActivity) activity, presenter.invitation, new String[]{masterContactUID});
                    ((ZalnovelActivity) activity).finish();
                }
                catch (InvitationManager.UnknownErrorException exception) {
                    // Each failure kind maps to its own toast runnable, and all of them are posted
                    // to the main looper with code 0.
                    exception.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new CreationErrorToastRunnable(activity, 0));
                }
                catch (InvitationManager.SubinvitationsLimitReachedException
                       | InvitationManager.InvitationsLimitReachedException exception) {
                    exception.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new MaxInvitationsToastRunnable(activity, 0));
                }
                catch (InvitationManager.OwnerPermissionRequiredException exception) {
                    exception.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new GenericErrorToastRunnable(activity, 0));
                }
                catch (InvitationManager.InvitationsNotAllowedException exception) {
                    exception.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new NotAllowedToastRunnable(activity, 0));
                }
                catch (InvitationManager.RoomNotExistsException
                       | InvitationManager.LocationNotExistsException exception) {
                    // A missing room or location instead posts InvitationsLoadTask with code 9.
                    exception.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new app.tasks3.InvitationsLoadTask(9, activity));
                }
                break;
            }
            case 7: {
                GroupCreationPresenter presenter = (GroupCreationPresenter) target;
                Invitation invitation = (Invitation) payload;
                GroupCreationHostView host = presenter.view;

                try {
                    // Deletes the invitation through InvitationManager; host must be a Context.
                    InvitationManager.getInstance((Context) host).delete(invitation.uid);

                    // Rebuilds the group's array without every entry equal to the deleted
                    // invitation, keeping the rest in order.
                    List<Invitation> invitations = new ArrayList<>();
                    for (Invitation i : presenter.group.invitations) {
                        if (!i.equals(invitation)) {
                            invitations.add(i);
                        }
                    }

                    presenter.group.invitations = invitations.toArray(new Invitation[0]);
                    new Handler(Looper.getMainLooper()).post(new app.invitation.ui.LoadGroupsTask(presenter, 1));
                }
                catch (InvitationManager.InvitationNotExistsException exception) {
                    exception.printStackTrace();

                    // An invitation that no longer exists is dropped locally the same way, so the
                    // group still loses it and is reloaded.
                    List<Invitation> invitations = new ArrayList<>();
                    for (Invitation i : presenter.group.invitations) {
                        if (!i.equals(invitation)) {
                            invitations.add(i);
                        }
                    }

                    presenter.group.invitations = invitations.toArray(new Invitation[0]);
                    new Handler(Looper.getMainLooper()).post(new LoadGroupsTask(presenter, 1));
                }
                catch (InvitationManager.UnknownErrorException exception) {
                    // On an unknown error the array is left as it was, and only a toast task is
                    // posted.
                    exception.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new GroupCreationToastTask(host, 1));
                }
                break;
            }
            case 8: {
                CardTaskHolder holder = (CardTaskHolder) target;
                List groups = (List) payload;
                InvitationGroupListActivity activity = holder.activity;

                // Sets a transparent selector and cache hint, then hides the progress bar and
                // shows the groups through a new adapter.
                activity.listView.setSelector(android.R.color.transparent);
                activity.listView.setCacheColorHint(
                        DeviceIcons.Colors.getColor(activity, android.R.color.transparent)
                );
                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                activity.listView.setAdapter(new InvitationGroupListAdapter(activity, groups));
                break;
            }
            case 9: {
                ActionTask task = (ActionTask) target;
                // The kit screen's rows: one DeviceTreeNode per kit (ActionTask.refreshItems).
                ArrayList<app.data.DeviceTreeNode> devices = (ArrayList<app.data.DeviceTreeNode>) payload;
                LocationKitDevicesActivity activity = (LocationKitDevicesActivity) task.activity;

                // Ends the refresh indicator before showing the results.
                activity.swipeRefresh.setRefreshing(false);

                // The first result creates the DeviceStateMap adapter; later results replace its
                // groups and notify, keeping the same adapter.
                if (activity.expandableList.getAdapter() == null)
                    activity.expandableList.setAdapter(
                            new DeviceStateMap(activity, devices)
                    );
                else {
                    DeviceStateMap adapter = (DeviceStateMap) activity.expandableList.getExpandableListAdapter();
                    adapter.groups = devices;
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 10:
                addRoomEntry();
                break;
            case 11: {
                LocationMainPresenter presenter = (LocationMainPresenter) target;
                Invitation invitation = (Invitation) payload;

                LocationData data = presenter.state;
                LocationMainActivity activity = (LocationMainActivity) presenter.view;

                // Renders the current state first, then the no-access empty view for the
                // invitation.
                activity.renderState(data);
                activity.showNoAccessEmpty(invitation);
                break;
            }
            case 12: {
                LocationMainPresenter presenter = (LocationMainPresenter) target;
                InvitationsResponse response = (InvitationsResponse) payload;
                // getClass only makes a null presenter fail here with NullPointerException.
                presenter.getClass();

                // Only the first invitation is used; an empty array throws
                // ArrayIndexOutOfBoundsException.
                Invitation invitation = response.invitations[0];
                String locationName = invitation.locationName;
                String locationUid = invitation.locUid;

                LocationMainActivity activity = (LocationMainActivity) presenter.view;
                String message = activity.getString(R.string.invitation_accept_new_dialog, locationName);

                // Not cancelable, so the OK button, handled by ActionClickListener code 3 with the
                // location uid, is the only way to dismiss it.
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.global_ok, new ActionClickListener(3, activity, locationUid))
                        .show();
                break;
            }
            case 13: {
                LocationSettingsActivity activity = (LocationSettingsActivity) target;
                Location location = (Location) payload;
                // Exits the geofence zone of this one location with reason MANUAL.
                GeofenceManager.getInstance(activity).exitZones(Collections.singletonList(location), TriggerReason.MANUAL, true);
                break;
            }
            case 14: {
                RequestContext context = (RequestContext) target;
                JSONArray relations = (JSONArray) payload;

                // Friends are parsed and sorted by email, and the filtered list keeps that order.
                ArrayList<Friend> friends = Friend.fromJsonArray(relations);
                Collections.sort(friends, Friend.EMAIL_COMPARATOR);
                // Stored, so a picked user is named from the friend table (Friend.findName).
                for (Friend friend : friends) new FriendSaver(friend, context.appContext).run();

                UserSelectionContext selectionContext = context.selectionContext;

                ArrayList<Friend> filtered = new ArrayList<>();
                // When the screen was opened with extra_notify_action, only friends with
                // permissionType 0 or 1 are offered; otherwise all are.
                if (selectionContext.activity.getIntent().hasExtra("extra_notify_action")) {
                    for (Friend friend : friends) {
                        if ((friend.permissionType == 0) || (friend.permissionType == 1)) {
                            filtered.add(friend);
                        }
                    }
                } else
                    filtered.addAll(friends);

                // The result goes back to the main looper as app.actions.ActionTask with code 23.
                new Handler(Looper.getMainLooper()).post(new app.actions.ActionTask(23, selectionContext, filtered));
                break;
            }
            case 15: {
                LocationNavigator navigator = (LocationNavigator) target;
                Invitation invitation = (Invitation) payload;

                NewUserLandingActivity activity = (NewUserLandingActivity) navigator.activity;
                // The getClass check sits outside the try, so a null activity still throws.
                activity.getClass();

                // Any exception while building or showing the dialog is swallowed, so the dialog
                // simply does not appear.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    // Message precedence: a transfer first, then a whole-location invite
                    // (objectUid equals locUid), and otherwise a device invite that names the
                    // device.
                    if (invitation.transferLocation)
                        builder.setMessage(
                                activity.getString(R.string.transfer_received, invitation.userSrcName, invitation.locationName)
                        );
                    else if (invitation.objectUid.equals(invitation.locUid))
                        builder.setMessage(
                                activity.getString(R.string.invitation_received, invitation.userSrcName, invitation.locationName)
                        );
                    else
                        builder.setMessage(
                                activity.getString(R.string.invitation_device_received, invitation.userSrcName, invitation.deviceName, invitation.locationName)
                        );

                    // Accept goes to ActionDialogListener with code 2, and cancel to
                    // DialogClickListener2 with code 4.
                    builder.setPositiveButton(activity.getString(R.string.accept), new ActionDialogListener(activity, invitation, 2));
                    builder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogClickListener2(4, activity, invitation));
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(activity.getString(R.string.app_name));
                    builder.setCancelable(false);
                    builder.show();
                }
                catch (Exception ignored) {
                }
                break;
            }
            case 16: {
                AddressState state = (AddressState) target;
                ArrayList addresses = (ArrayList) payload;
                AddressGeocoderActivity addressGeocoderActivity = (AddressGeocoderActivity) state.activity;

                // Shows geocoder results in a new adapter; state.activity must be an
                // AddressGeocoderActivity.
                addressGeocoderActivity.listView.setAdapter(new AddressResultAdapter(addressGeocoderActivity, addresses));
                break;
            }
            case 17: {
                // This branch and the next forward straight to DeviceWidgetLargeProvider static
                // methods, with target as the Context.
                DeviceWidgetLargeProvider.showAlreadyOutsideBarriersToast((Context) target, (Device) payload);
                break;
            }
            case 18: {
                DeviceWidgetLargeProvider.deleteWidgets((Context) target, (int[]) payload);
                break;
            }
            case 19: {
                Trigger trigger = (Trigger) target;
                Context context = (Context) payload;

                trigger.getClass();
                // Marks as executed every trigger row whose action_device_uid matches this
                // trigger's action device, not only this trigger's own row.
                ContentValues values = new ContentValues();
                values.put("executed", true);

                try {
                    // MainApplication.lock serializes this write with other holders of the same
                    // semaphore; acquire is outside the inner try, so release only follows a
                    // successful acquire.
                    Semaphore lock = MainApplication.lock;
                    lock.acquire();
                    try {
                    // The table name is double-quoted because trigger is an SQL keyword.
                    DatabaseHelper.getInstance(context).getWritableDatabase()
                            .update(
                                    "\"trigger\"",
                                    values,
                                    "action_device_uid=?",
                                    new String[]{trigger.action.deviceUid}
                            );
                    } finally {
                        // Released even if update throws.
                        lock.release();
                    }
                } catch (InterruptedException e) {
                    // An interrupted acquire skips the update entirely and only logs.
                    e.printStackTrace();
                }
                break;
            }
            case 20: {
                ImageView logo = (ImageView) target;
                Bitmap bitmap = (Bitmap) payload;

                // Shows the bitmap and unhides the logo view.
                logo.setImageBitmap(bitmap);
                logo.setVisibility(View.VISIBLE);
                break;
            }
            default:
                // Any code not matched above lands here; target must be a GarageDoorDevice and
                // payload a Context for the toast naming its desc.
                GarageDoorDevice device = (GarageDoorDevice) target;
                Context context = (Context) payload;

                Toast.makeText(
                        context,
                        context.getString(R.string.error_583_already_outside_barriers, device.desc),
                        Toast.LENGTH_SHORT
                ).show();
                break;
        }
    }
}
