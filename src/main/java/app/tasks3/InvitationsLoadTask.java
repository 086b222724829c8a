/*
 * Runs one of many small jobs chosen by an integer code, each acting on a target that the chosen
 * case casts to the type it expects. Some cases call a manager or the database and then hand the
 * outcome, success or a specific error, to the main looper through a new Handler. Other cases only
 * touch views, dialogs or toasts, or finish an activity with a result. Whoever builds a task must
 * pair each code with a matching target, or the cast throws ClassCastException. Any code without
 * its own case goes to the connection-lost path.
 */
package app.tasks3;

import account.LocationProvider;
import account.LoginFlow;
import account.UserActionCallbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity;
import com.sylemex.zalnovel.invitations.InvitationCreationActivity;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.invitations.SubinvitationsListActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupAddPackActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.LocationRoomCreateActivity;
import com.sylemex.zalnovel.location.MainSettingsActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionsListActivity;
import com.sylemex.zalnovel.user.AccountCreateActivity;
import com.sylemex.zalnovel.user.HelpActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.connections.MqttHelperService;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationConfigurationManager;
import com.sylemex.sentiolibrary.managers.RoomManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceGroup;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.RoomSchedule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

import app.background.TaskRunnable;

import app.callbacks.DeviceDetailAdapter;
import app.callbacks.DeviceLinker;

import app.invitation.ui.GroupCreationHostView;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.GroupUpdateToastTask;
import app.invitation.ui.InvalidCardToastTask;

import org.json.JSONException;

import app.invitations.CreationErrorToastRunnable;
import app.invitations.InvalidPublicLinkToastRunnable;
import app.invitations.InvitationActivity;
import app.invitations.InvitationHolder;
import app.invitations.InvitationCallback;
import app.invitations.SubinvitationListAdapter;
import app.invitations.InvitationSession;
import app.invitations.MaxInvitationsToastRunnable;

import app.location.ActionTask;
import app.location.LocationDatabaseSync;
import app.location.LocationKitActivityRef;
import app.location.RoomContext;
import app.location.RoomEditPresenter;
import app.location.ActivityHost;
import app.location.LocationUpdater;
import app.location.RoomUidHolder;

import app.protect.LocationTaskHolder;
import app.protect.ProtectMenuHost;

import app.reservations.tasks.ConfigBlockLimitErrorTask;
import app.reservations.tasks.ConfigCreationErrorTask;
import app.reservations.tasks.ConfigGenericErrorTask;
import app.reservations.tasks.ConfigRoomNotExistTask;
import app.reservations.tasks.ConfigUpdateErrorTask;
import app.reservations.tasks.ReservationConfigController;
import app.reservations.tasks.ReservationHost;
import app.reservations.tasks.ToastDayRunnable;
import app.reservations.tasks.ToastMinutesRunnable;
import app.reservations.tasks.ToastRoomRunnable;

import app.zalnovel.tasks.TaskScheduler;

import app.bluetooth.scan.BleScanner;
import broadcast.BroadcastHelper;
import database.MainApplication;
import device.ui.ConnectingDialogFragment;
import geofencing.GeofenceManager;
import app.utilities.AppUtils;

/**
 * An instance holds only its code and its target, so it can be handed to any Handler or executor.
 * Which thread it needs depends on the case: the toast and view cases need a Looper thread, while
 * the manager calls post their UI work back to the main looper themselves.
 */
public final class InvitationsLoadTask implements Runnable {
    /**
     * Picks the branch in run(). Values 0 to 28 each have their own case, and every other value,
     * negatives included, falls to the default branch.
     */
    public final int type;
    /**
     * The object the chosen case works on. Nothing checks its runtime type before that case casts
     * it, so it must match what the case expects.
     */
    public final Object target;

    public InvitationsLoadTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Code 24: the target must be a HelpActivity. It shows the location_info_sat_permissions_error
     * toast briefly.
     */
    private final void showSatPermissionError() {
        HelpActivity helpActivity = (HelpActivity) this.target;
        Toast.makeText(helpActivity, R.string.location_info_sat_permissions_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Code 25: shows a NewUserLandingActivity a one-button alert saying location creation failed.
     * The accept button's listener is AppUtils.delayedExecutor.
     */
    private final void showLocationCreateError() {
        NewUserLandingActivity newUserLandingActivity = (NewUserLandingActivity) this.target;
        new AlertDialog.Builder(newUserLandingActivity)
                .setMessage(newUserLandingActivity.getString(R.string.there_was_an_error_creating_location))
                .setPositiveButton(newUserLandingActivity.getString(R.string.accept), AppUtils.delayedExecutor).create().show();
    }

    /**
     * Code 26: turns off indeterminate progress on a UserAccountEditActivity and hides its avatar
     * progress view.
     */
    private final void hideProgressBar() {
        UserAccountEditActivity userAccountEditActivity = (UserAccountEditActivity) this.target;
        userAccountEditActivity.setProgressBarIndeterminate(false);
        userAccountEditActivity.avatarProgress.setVisibility(View.GONE);
    }

    /**
     * Code 27: asks the invitation manager for the invitations of the provider's location on
     * whatever thread runs this task. Every UI step that follows, on success or failure, is posted
     * to the main looper.
     */
    private final void loadInvitations() {
        LocationProvider taskManager = (LocationProvider) this.target;
        UserActionCallbacks callbacks = taskManager.callbacks;
        try {
            // The provider's callbacks object serves as the Context for this request. On failure
            // it is also the activity whose progress bar is reset.
            ArrayList<Invitation> invitations = taskManager.invitationManager.getInvitations((Context) callbacks, taskManager.location.uid);
            // On success the list goes to a TaskRunnable with code 12 and the same provider. The
            // early return skips the failure handling below.
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(12, taskManager, invitations));
            return;
        } catch (InvitationManager.UnknownErrorException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Reached after either caught exception, because both catch blocks only log and then fall
        // through.
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    // The load failed: the spinner stops and the user is told.
                    com.sylemex.zalnovel.user.UserInvitationsInfoActivity activity = (com.sylemex.zalnovel.user.UserInvitationsInfoActivity) callbacks;
                    activity.progressBar.setIndeterminate(false);
                    activity.progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Default branch: the target must be an MqttHelperService.
     */
    private final void notifyConnectionLost() {
        MqttHelperService mqttHelperService = (MqttHelperService) this.target;
        int serviceState = MqttHelperService.serviceState;
        // The CONNECTION_LOST broadcast and handleConnectionLost run only while
        // MainApplication.counter is above zero. At zero or below the method does nothing.
        if (MainApplication.counter > 0) {
            Intent intent = new Intent("MqttHelperService.CONNECTION_LOST");
            BroadcastHelper.getInstance(mqttHelperService).sendBroadcast(intent);
            mqttHelperService.handleConnectionLost();
        }
    }

    @Override
    public final void run() {
        int type = this.type;
        // Only code 14 assigns this. It stays null when category, room and device type are all
        // null, and cacheLocation then receives null.
        String arg = null;
        switch (type) {
            case 0: {
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    // An activity that is already finishing is left alone instead of being
                    // recreated.
                    activity.recreate();
                }
                return;
            }
            case 1: {
                TaskScheduler taskManager2 = (TaskScheduler) this.target;
                // The flag is cleared and the listener notified while the scheduler's monitor is
                // held. Other code synchronizing on the same object therefore sees both steps
                // together, and onFinished itself runs under that lock.
                synchronized (taskManager2) {
                    taskManager2.scheduled = false;
                    taskManager2.listener.onFinished();
                    return;
                }
            }
            case 2: {
                DeviceDetailAdapter.DeviceControlsHolder deviceControlsHolder = (DeviceDetailAdapter.DeviceControlsHolder) this.target;
                // The video panel's controls are redrawn with the device state loaded meanwhile.
                deviceControlsHolder.deviceView.invalidate();
                return;
            }
            case 3: {
                DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) this.target;
                // Like the other toast-only cases (9, 10, 12, 15, 22), this must run on a thread
                // with a Looper, normally the main one, or Toast.makeText throws.
                Toast.makeText(deviceInfoActivity, deviceInfoActivity.getString(R.string.error_680_location_capacity_exceeded), Toast.LENGTH_SHORT).show();
                return;
            }
            case 4: {
                DeviceLinker deviceLinker = (DeviceLinker) this.target;
                // The linker's view is cast to BluetoothBaseActivity, which then serves as the
                // context for BeaconManager.
                BluetoothBaseActivity bluetoothBaseActivity = (BluetoothBaseActivity) deviceLinker.view;
                BeaconManager.getInstance(bluetoothBaseActivity).startBluetoothScan();
                return;
            }
            case 5: {
                ScanDeviceActivity scanDeviceActivity = (ScanDeviceActivity) this.target;
                scanDeviceActivity.showWrongCategoryError();
                return;
            }
            case 6: {
                ConnectingDialogFragment connectingDialogFragment = (ConnectingDialogFragment) this.target;
                connectingDialogFragment.dismiss();
                return;
            }
            case 7: {
                NFCDeviceUpdateActivity nFCDeviceUpdateActivity = (NFCDeviceUpdateActivity) this.target;
                // The progress dialog is dismissed only if it is showing, but the
                // failed-to-connect toast appears in both cases.
                if (nFCDeviceUpdateActivity.progressDialog.isDialogShowing()) {
                    nFCDeviceUpdateActivity.progressDialog.dismiss();
                }
                Toast.makeText(nFCDeviceUpdateActivity, nFCDeviceUpdateActivity.getString(R.string.failed_to_connect), Toast.LENGTH_SHORT).show();
                return;
            }
            case 8: {
                InvitationSession invitationSession = (InvitationSession) this.target;
                InvitationActivity activity3 = invitationSession.activity;
                Invitation invitation = invitationSession.invitation;
                // objectUid is copied into uid before creation, so the presenter helper receives
                // the invitation under that id.
                invitation.uid = invitation.objectUid;
                try {
                    // The host is used as a ZalnovelActivity here. Each exception type below posts
                    // its own main-looper task, and the success result goes through postToMain().
                    invitationSession.postToMain(invitationSession.presenterHelper.create((ZalnovelActivity) activity3, invitation));
                    return;
                } catch (InvitationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new app.invitations.CreationErrorToastRunnable(activity3, 0));
                    return;
                } catch (InvitationManager.SubinvitationsLimitReachedException | InvitationManager.InvitationsLimitReachedException e2) {
                    e2.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new app.invitations.MaxInvitationsToastRunnable(activity3, 0));
                    return;
                } catch (InvitationManager.OwnerPermissionRequiredException e3) {
                    e3.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new InvalidPublicLinkToastRunnable(activity3, 0));
                    return;
                } catch (InvitationManager.InvitationsNotAllowedException e4) {
                    e4.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new CreationErrorToastRunnable(activity3, 1));
                    return;
                } catch (InvitationManager.RoomNotExistsException | InvitationManager.LocationNotExistsException e5) {
                    e5.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new MaxInvitationsToastRunnable(activity3, 1));
                    return;
                }
            }
            case 9: {
                InvitationCreationActivity invitationCreationActivity = (InvitationCreationActivity) this.target;
                Toast.makeText(invitationCreationActivity, R.string.error_202_invalid_room, Toast.LENGTH_LONG).show();
                return;
            }
            case 10: {
                InvitationListActivity invitationListActivity = (InvitationListActivity) this.target;
                Toast.makeText(invitationListActivity, R.string.promotion_error_sending_email, Toast.LENGTH_LONG).show();
                return;
            }
            case 11: {
                InvitationHolder invitationHolder = (InvitationHolder) this.target;
                ArrayList<Invitation> invitations = invitationHolder.invitations;
                InvitationCallback invitationListener = invitationHolder.callback;
                // Only a null list shows the empty layout. An empty but non-null list takes the
                // else branch and shows the list view with an adapter holding zero rows.
                if (invitations == null) {
                    SubinvitationsListActivity subinvitationsListActivity = (SubinvitationsListActivity) invitationListener;
                    subinvitationsListActivity.listView.setVisibility(View.GONE);
                    subinvitationsListActivity.progressBar.setVisibility(View.GONE);
                    subinvitationsListActivity.emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    SubinvitationsListActivity subinvitationsListActivity2 = (SubinvitationsListActivity) invitationListener;
                    subinvitationsListActivity2.listView.setVisibility(View.VISIBLE);
                    subinvitationsListActivity2.progressBar.setVisibility(View.GONE);
                    subinvitationsListActivity2.emptyLayout.setVisibility(View.GONE);
                    subinvitationsListActivity2.listView.setAdapter(
                            new SubinvitationListAdapter(subinvitationsListActivity2, invitations));
                }
                return;
            }
            case 12: {
                InvitationGroupAddPackActivity invitationGroupAddPackActivity = (InvitationGroupAddPackActivity) this.target;
                Toast.makeText(invitationGroupAddPackActivity, invitationGroupAddPackActivity.getString(R.string.error_202_invalid_room), Toast.LENGTH_SHORT).show();
                return;
            }
            case 13: {
                GroupCreationPresenter groupCreationPresenter = (GroupCreationPresenter) this.target;
                GroupCreationHostView groupCreationHostView = groupCreationPresenter.view;
                try {
                    Context context = (Context) groupCreationHostView;
                    // The presenter's group is replaced by the group the API returns only when the
                    // update succeeds. After any caught exception it keeps the group that was
                    // sent.
                    groupCreationPresenter.group =
                            groupCreationPresenter.api.updateInvitationGroup(context, groupCreationPresenter.group);
                    new Handler(Looper.getMainLooper())
                            .post(new GroupUpdateToastTask(groupCreationHostView, 1));
                    return;
                } catch (InvitationGroupManager.UnknownErrorException | JSONException | InvitationGroupManager.InvitationGroupNotExistsException e6) {
                    e6.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new InvalidCardToastTask(groupCreationHostView, 1));
                    return;
                } catch (InvitationGroupManager.AdminsCannotHaveSubinvitationsException e7) {
                    e7.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(() -> Toast.makeText((Context) groupCreationHostView, R.string.error_630_admins_cannot_have_subinvitations, Toast.LENGTH_SHORT).show());
                    return;
                } catch (InvitationGroupManager.UserGroupHasInvitationException e8) {
                    e8.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(() -> Toast.makeText((Context) groupCreationHostView, R.string.error_623_group_user_has_invitation, Toast.LENGTH_SHORT).show());
                    return;
                }
            }
            case 14: {
                ActionTask actionTask = (ActionTask) this.target;
                Device selectedDeviceType = actionTask.deviceType;
                LocationKitActivityRef ref = actionTask.activity;
                DeviceGroup selectedCategory = actionTask.category;
                // The location id comes from the first non-null of category, room and device type,
                // checked in that order. For example, if both a category and a room are set, only
                // the category is stamped with the current location id and filled with devices,
                // and the room is left untouched.
                if (selectedCategory != null) {
                    selectedCategory.uid = Location.getCurrentLocationUID((Context) ref);
                    arg = selectedCategory.uid;
                } else if (actionTask.room != null) {
                    // A room keeps its own locUid and is not reassigned to the current location.
                    arg = actionTask.room.locUid;
                } else if (selectedDeviceType != null) {
                    selectedDeviceType.locUid = Location.getCurrentLocationUID((Context) ref);
                    arg = selectedDeviceType.locUid;
                }
                LocationDatabaseSync locationDatabaseSync = actionTask.helper;
                try {
                    // The location is cached before any device query. If caching throws, none of
                    // the lookups below run.
                    locationDatabaseSync.cacheLocation((Context) ref, arg);
                    if (selectedCategory != null) {
                        selectedCategory.devices = DatabaseManager.getInstance((Context) ref).getDevices(selectedCategory.getDeviceTypes()).toArray(new Device[0]);
                    } else if (actionTask.room != null) {
                        // RoomUidHolder wraps the room so that it can be passed in the Device
                        // array that DatabaseManager.getDevices takes.
                        actionTask.room.devices = DatabaseManager.getInstance((Context) ref).getDevices(new Device[]{new RoomUidHolder(actionTask.room)}).toArray(new Device[0]);
                    } else if (selectedDeviceType != null) {
                        selectedDeviceType.children = DatabaseManager.getInstance((Context) ref).getDevices(new Device[]{selectedDeviceType}).toArray(new Device[0]);
                    }
                    // Reached only when caching and the lookup both succeed. After an unknown or
                    // JSON error the method returns without refreshing the items.
                    actionTask.refreshItems();
                    return;
                } catch (LocationManager.UnknownErrorException | JSONException e9) {
                    e9.printStackTrace();
                    return;
                } catch (LocationManager.LocationNotExistException | LocationManager.RecurrentUserWithoutAccessException | LocationManager.UserWithoutLocationsException e10) {
                    e10.printStackTrace();
                    Location.getLocation((Context) ref).deleteFromCache((Context) ref);
                    ((ZalnovelActivity) ref).finish();
                    return;
                }
            }
            case 15: {
                LocationKitDevicesActivity locationKitDevicesActivity = (LocationKitDevicesActivity) this.target;
                Toast.makeText(locationKitDevicesActivity, R.string.reservations_action_out_of_schedule, Toast.LENGTH_SHORT).show();
                return;
            }
            case 16: {
                RoomEditPresenter roomEditPresenter = (RoomEditPresenter) this.target;
                Room room = roomEditPresenter.room;
                RoomContext roomContext = roomEditPresenter.activity;
                try {
                    // On success the edited room is returned under the "room" extra with RESULT_OK
                    // and the activity finishes. On failure the activity stays open, and ending
                    // the save plus the error toast are posted to the main looper.
                    roomEditPresenter.api.updateRoom((Context) roomContext, room);
                    Intent intent = new Intent();
                    intent.putExtra("room", room);
                    ((Activity) roomEditPresenter.activity).setResult(Activity.RESULT_OK, intent);
                    ((Activity) roomEditPresenter.activity).finish();
                    return;
                } catch (RoomManager.RoomNotExistsException | RoomManager.UnknownErrorException e11) {
                    e11.printStackTrace();
                    // The presenter's activity is cast to LocationRoomCreateActivity inside this
                    // posted block.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ((LocationRoomCreateActivity) roomContext).endSaving();
                        Toast.makeText((Context) roomContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    });
                    return;
                }
            }
            case 17: {
                LocationUpdater locationUpdater = (LocationUpdater) this.target;
                ActivityHost host = locationUpdater.callback;
                Context context = (Context) host;
                // The geofence is removed by the location's uid before the location is dropped
                // from the cache. The activity then closes with result code 90.
                GeofenceManager.getInstance(context).removeGeofence(locationUpdater.location.uid);
                locationUpdater.location.deleteFromCache(context);
                HashSet detectedDevices = BleScanner.detectedDevices;
                // Sends BeaconDetectorBase.RESET_SCAN to receivers registered through
                // BroadcastHelper before the activity finishes.
                BroadcastHelper.getInstance(context)
                        .sendBroadcast(new Intent("BeaconDetectorBase.RESET_SCAN"));
                ((ZalnovelActivity) host).setResult(90);
                ((ZalnovelActivity) host).finish();
                return;
            }
            case 18: {
                MainSettingsActivity mainSettingsActivity = (MainSettingsActivity) this.target;
                mainSettingsActivity.findViewById(R.id.btnShowSAT)
                        .setVisibility(View.GONE);
                mainSettingsActivity.findViewById(R.id.btnRequestSAT)
                        .setVisibility(View.VISIBLE);
                return;
            }
            case 19: {
                ProtectMenuHost host = ((LocationTaskHolder) this.target).host;
                Context context3 = (Context) host;
                Location location = Location.getLocation(context3);
                // The alarm is muted only when the location has connected brains, but the updated
                // toast is posted either way.
                if (location.hasConnectedBrains(context3))
                    location.muteAlarm(context3);
                new Handler(Looper.getMainLooper())
                        .post(() -> ((ProtectMenuActivity) host).showUpdatedToast());
                // Each ACTIVE_BRAIN device with status 0 for which AppUtils.compareVersions("3.0",
                // version) is zero or less starts its own ScanDeviceActivity for result with
                // request code 0. Two matching devices therefore launch the scan twice, and none
                // launch it zero times.
                for (Device device : location.getDevicesByType((Context) host, Device.DeviceType.ACTIVE_BRAIN)) {
                    if (AppUtils.compareVersions("3.0", device.version) <= 0 && device.status == 0) {
                        Intent brainSearchIntent = new Intent((Context) host, ScanDeviceActivity.class);
                        brainSearchIntent.putExtra("list_type", Device.DeviceType.ACTIVE_BRAIN);
                        ((Activity) host).startActivityForResult(brainSearchIntent, 0);
                    }
                }
                return;
            }
            case 20: {
                ProtectMenuActivity protectMenuActivity = (ProtectMenuActivity) this.target;
                // A one-button alert that uses the launcher icon and the app name as its title. It
                // appears when the protect menu has no added devices to act on.
                new AlertDialog.Builder(protectMenuActivity).setMessage(protectMenuActivity.getString(R.string.not_added_devices_protect))
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(protectMenuActivity.getString(R.string.app_name))
                        .setPositiveButton(protectMenuActivity.getString(R.string.accept), AppUtils.delayedExecutor).create().show();
                return;
            }
            case 21: {
                ReservationConfigController reservationConfigurationTask2 = (ReservationConfigController) this.target;
                ReservationHost host = reservationConfigurationTask2.activity;
                try {
                    // The dialog helper builds the configuration from the stored settings. On
                    // success the activity returns RESULT_OK with "created" set to true and the
                    // configuration serialized to a JSON string.
                    RoomSchedule configuration = reservationConfigurationTask2.dialogHelper.createConfiguration((Context) host, reservationConfigurationTask2.settings);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("created", true);
                    resultIntent.putExtra("room_configuration", configuration.toJson().toString());
                    ((ZalnovelActivity) host).setResult(Activity.RESULT_OK, resultIntent);
                    ((ZalnovelActivity) host).finish();
                    return;
                } catch (ReservationConfigurationManager.InvalidReservationBlockTimeException e12) {
                    e12.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new ConfigUpdateErrorTask(host, 0));
                    return;
                } catch (ReservationConfigurationManager.UnknownErrorException e13) {
                    e13.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new ConfigGenericErrorTask(host, 0));
                    return;
                } catch (ReservationConfigurationManager.BlockMinutesTooBigException e14) {
                    e14.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new ConfigBlockLimitErrorTask(host, 0));
                    return;
                } catch (ReservationConfigurationManager.RoomAlreadyConfiguredException e15) {
                    e15.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new ToastRoomRunnable(host, 0));
                    return;
                } catch (ReservationConfigurationManager.NoDaysSelectedException e16) {
                    e16.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new ToastDayRunnable(host, 0));
                    return;
                } catch (ReservationConfigurationManager.LimitMinutesTooBigException e17) {
                    e17.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new ToastMinutesRunnable(host, 0));
                    return;
                } catch (ReservationConfigurationManager.BeginSmallerThatEndException e18) {
                    e18.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new ConfigCreationErrorTask(host, 1));
                    return;
                } catch (LocationManager.RoomNotExistsException e19) {
                    e19.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new ConfigRoomNotExistTask(host, 1));
                    return;
                }
            }
            case 22: {
                SubscriptionsListActivity subscriptionsListActivity = (SubscriptionsListActivity) this.target;
                Toast.makeText(subscriptionsListActivity, R.string.subscription_invalid_code, Toast.LENGTH_LONG).show();
                return;
            }
            case 23: {
                AccountCreateActivity accountCreateActivity = (AccountCreateActivity) this.target;
                // The loading dialog is dismissed only if it is still showing. Both paths return,
                // so the check has no other effect.
                if (accountCreateActivity.loadingDialog.isDialogShowing()) {
                    accountCreateActivity.loadingDialog.dismiss();
                    return;
                }
                return;
            }
            case 24:
                showSatPermissionError();
                return;
            case 25:
                showLocationCreateError();
                return;
            case 26:
                hideProgressBar();
                return;
            case 27:
                loadInvitations();
                return;
            case 28: {
                LoginFlow loginFlow = (LoginFlow) this.target;
                // The retry count is set to 1 before updateViewState runs, so the refreshed views
                // can use it. The alert's OK button has no listener and only closes the dialog.
                loginFlow.retryCount = 1;
                UserLoginActivity userLoginActivity = loginFlow.activity;
                userLoginActivity.updateViewState();
                new AlertDialog.Builder(userLoginActivity).setMessage(R.string.login_error_invalid_code)
                        .setPositiveButton(R.string.global_ok, null).show();
                return;
            }
            // Every code that has no case of its own ends up here.
            default:
                notifyConnectionLost();
        }
    }
}
