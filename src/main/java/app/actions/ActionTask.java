/*
 * Runs one deferred action per instance: the int kind picks a branch in run, target is the object
 * that branch acts on, and payload is its argument, both cast to whatever type that branch
 * expects. Most branches do blocking work such as device commands, manager calls or database
 * writes on the thread that runs the task. They then post a follow-up Runnable to a Handler on the
 * main looper so that UI changes happen there. Failures are caught, printed and turned into a
 * posted error task or toast rather than rethrown. Kinds 0 to 25 are handled inline in run, 26
 * goes to performDeviceAction and every other value goes to verifyLockChange. A kind paired with
 * the wrong target or payload type fails with ClassCastException only when run executes.
 */
package app.actions;

import app.activity.ActivityRecognitionManager;
import app.activity.ActivityType;
import app.activity.TransitionFilter;
import app.background.TaskRunnable2;
import app.background.TaskRunner;
import app.callbacks.ConnectionTarget;
import app.callbacks.DeviceInfoHost;
import app.callbacks.DevicePresenter;
import app.callbacks.DeviceInfoPresenter;
import app.callbacks.DeviceSetupPresenter;
import app.callbacks.DeviceSettingsRunnable3;
import app.callbacks.SettingsActionRunnable;
import app.callbacks.ToastTask;
import app.clockin.StatusPostTask;
import app.clockin.TaskRunnable;
import app.data.Reservation;
import app.data.User;
import app.device.BrainDevice;
import app.devices.DeviceController;
import app.devices.DeviceUidSource;
import app.invitation.ui.CardPackDialogTask;
import app.invitation.ui.GroupCreationHostView;
import app.invitation.ui.GroupCreationPresenter;
import app.invitation.ui.InvitationGroupApi;
import app.invitations.InvitationListPresenter;
import app.location.LocationLogAdapter;
import app.location.LocationLogPresenter;
import app.protect.LocationTaskHolder;
import app.protect.ProtectLocationHost;
import app.protect.ProtectMenuRunnable;
import app.reservations.tasks.CalendarAdapterTask;
import app.reservations.tasks.CalendarCallbackHost;
import app.reservations.tasks.CalendarErrorToastTask;
import app.reservations.tasks.CalendarMessageTask;
import app.reservations.tasks.CalendarRoomErrorToastTask;
import app.reservations.tasks.ErrorToastTask;
import app.reservations.tasks.ReservationLocationState;
import app.requests.AutomatedActionRunner;
import app.zalnovel.tasks.DispatchTask;
import app.tasks.BackgroundTask;
import app.triggers.UserSelectionAdapter;
import app.triggers.UserSelectionContext;
import app.utilities.ActionRunnable;
import app.utilities.AppUtils;
import app.utilities.UiTaskRunnable;

import account.Callback;
import account.LoginFieldAnimationListener;
import account.LoginFlow;
import account.UserHolder;
import account.UserInfoFetcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;


import broadcast.BroadcastHelper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.location.LocationLogsActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.reservations.ReservationConfigListActivity;
import com.sylemex.zalnovel.triggers.UserSelectionActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

import util.ActionType;


import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

import util.ResponseParser;

import subscriptions.InvalidCodeToastTask;
import subscriptions.SubscriptionHost;
import subscriptions.SubscriptionInfoState;

import device.ui.ConnectingDialogFragment;
import device.ui.SettingsBatteryRunnable;

/**
 * Runnable that performs one of several deferred actions, chosen by {@code kind}.
 */
public final class ActionTask implements Runnable {
    /**
     * Branch selector read only in run: 0 to 25 are handled inline, 26 calls performDeviceAction,
     * and any other value, negative ones included, falls to verifyLockChange.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on. Its required type changes with kind: for example a
     * DevicePresenter for kinds 6 to 9, a Context for 26 and a SettingsToggle for the default
     * branch.
     */
    public final Object target;
    /**
     * Argument for the chosen branch, such as a Device, a String uid, a list or a dialog. Like
     * target, it is cast only inside the matching case.
     */
    public final Object payload;

    /**
     * Stores the three values without any check. A wrong pairing of kind, target and payload is
     * found only when run casts them.
     */
    public ActionTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Every case ends in its own return, so no branch falls through into the next one.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
            {
                // A font loaded off the main thread is applied to its text view here (no caller
                // in the tree posts kind 0 any more).
                android.widget.TextView holder = (android.widget.TextView) this.target;
                Typeface typeface = (Typeface) this.payload;
                holder.setTypeface(typeface);
                return;
            }
            case 1:
            {
                // The link is closed by the session's bluetoothId, passed to the manager's
                // service, rather than by handing over the session object.
                com.sylemex.everoulibrary.managers.BluetoothManager manager = (com.sylemex.everoulibrary.managers.BluetoothManager) this.target;
                manager.service.disconnect(
                        ((BleCommandSession) this.payload).bluetoothId);
                return;
            }
            case 2:
            {
                // Target must be the application object and payload the Device whose beacon status
                // is reported.
                ZalnovelAPP app = (ZalnovelAPP) this.target;
                Device device = (Device) this.payload;
                String tag = ZalnovelAPP.TAG;
                // With no transition filter yet, activityType keeps its WALKING default, so the
                // device is still reported, with code 16, before any recognition data exists.
                TransitionFilter transitionFilter = ActivityRecognitionManager.getInstance(app.getApplicationContext()).transitionFilter;
                ActivityType activityType = ActivityType.WALKING;
                if (transitionFilter != null) {
                    activityType = transitionFilter.getCurrentType();
                }
                // VEHICLE reports code 17, WALKING 16 and UNKNOWN 7. Any other activity type
                // reaches the final else and reports nothing at all.
                if (activityType == ActivityType.VEHICLE) {
                    app.reportBeaconStatus(device, 17);
                    return;
                } else if (activityType == ActivityType.WALKING) {
                    app.reportBeaconStatus(device, 16);
                    return;
                } else if (activityType == ActivityType.UNKNOWN) {
                    app.reportBeaconStatus(device, 7);
                    return;
                } else {
                    return;
                }
            }
            case 3:
            {
                DeviceInfoPresenter presenter = (DeviceInfoPresenter) this.target;
                GarageDoorDevice garageDoorDevice = (GarageDoorDevice) this.payload;
                // Throws NullPointerException on a null presenter before the device action is
                // attempted.
                Objects.requireNonNull(presenter);
                // A failed door action is only printed. Execution continues, so the toast task
                // below is posted in both outcomes.
                try {
                    garageDoorDevice.executeAction(presenter.activity);
                } catch (FailureDeviceActionException failureDeviceActionException) {
                    failureDeviceActionException.printStackTrace();
                }
                // The toast goes through a main-looper Handler because this branch may run off the
                // UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                DeviceInfoHost host = presenter.host;
                Objects.requireNonNull(host);
                handler.post(new ToastTask(host, 1));
                return;
            }
            case 4:
            {
                // The presenter's host must be a DeviceInfoActivity, since removeItem is called on
                // it after a cast.
                DeviceInfoPresenter presenter = (DeviceInfoPresenter) this.target;
                DeviceCardView.ActionButtonId item = (DeviceCardView.ActionButtonId) this.payload;
                ((DeviceInfoActivity) presenter.host).removeItem(item);
                return;
            }
            case 5:
            {
                // The presenter's activity must be a DeviceLinkActivity, which then shows the
                // pairing dialog for the payload device.
                DeviceSetupPresenter presenter = (DeviceSetupPresenter) this.target;
                Device device = (Device) this.payload;
                ((DeviceLinkActivity) presenter.activity).showNextDevicePairingDialog(device);
                return;
            }
            case 6:
            {
                DevicePresenter presenter = (DevicePresenter) this.target;
                Device.AccessType accessType = (Device.AccessType) this.payload;
                ConnectionTarget activityRef = presenter.activity;
                // On success the device returned by setAccessType is saved to the local database
                // before setDevice, so the stored copy and the presenter hold the same object.
                try {
                    Device device = presenter.callbacks.setAccessType((ZalnovelActivity) activityRef, presenter.device.uid, accessType);
                    DatabaseManager.getInstance((Context) activityRef).saveDevice(device);
                    presenter.setDevice(device);
                    return;
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    presenter.setDevice(presenter.device);
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e2) {
                    e2.printStackTrace();
                    presenter.deleteDeviceData();
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e3) {
                    e3.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(activityRef);
                    handler.post(new SettingsActionRunnable(activityRef, 6));
                    presenter.setDevice(presenter.device);
                    return;
                }
            }
            case 7:
            {
                DevicePresenter presenter = (DevicePresenter) this.target;
                String notes = (String) this.payload;
                ConnectionTarget activityRef = presenter.activity;
                try {
                    // The last argument tells setInstallationNotes whether the device is a
                    // BrainDevice. Save, restore and delete follow case 6, but an unknown error
                    // posts DeviceSettingsRunnable3 instead.
                    Device device = presenter.callbacks.setInstallationNotes((ZalnovelActivity) activityRef, presenter.device.uid, notes, presenter.device instanceof BrainDevice);
                    DatabaseManager.getInstance((Context) activityRef).saveDevice(device);
                    presenter.setDevice(device);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e2) {
                    e2.printStackTrace();
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e3) {
                    e3.printStackTrace();
                    Handler handler2 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(activityRef);
                    handler2.post(new DeviceSettingsRunnable3(activityRef, 6));
                    presenter.setDevice(presenter.device);
                }
                // One return serves every outcome here, because none of the catch blocks return
                // early.
                return;
            }
            case 8:
            {
                DevicePresenter presenter = (DevicePresenter) this.target;
                GowayLock gowayLock = (GowayLock) this.payload;
                // The presenter's activity must be a DeviceSettingsActivity. The dialog and all of
                // its strings are built from it.
                DeviceSettingsActivity settingsActivity = (DeviceSettingsActivity) presenter.activity;
                Objects.requireNonNull(settingsActivity);
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                builder.setTitle(R.string.current_calibration);
                // The "calibrated" answer comes from ActionType.isEqual(2, openCount). The
                // "calibration status" line is read from closeCount, not from this flag.
                boolean hasFlag = ActionType.isEqual(2, gowayLock.openCount);
                // Scales the raw lock power from 0 to 127 into a percentage. For example,
                // lockPower 64 gives 64 * 100 / 127, about 50.39. The format below receives that
                // percentage, the raw value and 127.
                float intValue = (((float) gowayLock.lockPower.intValue()) * 100.0f) / 127.0f;
                // The message is built in a fixed order: calibrated, inverted, lock power, then
                // calibration status. Inverted is reply byte 0, which readLock returns as status;
                // it shows yes only when the value is exactly 1.
                builder.setMessage(" - " + settingsActivity.getString(R.string.calibrated) + ": " + settingsActivity.getString(hasFlag ? R.string.yes : R.string.no) + "\n - " + settingsActivity.getString(R.string.inverted) + ": " + settingsActivity.getString(gowayLock.status == 1 ? R.string.yes : R.string.no) + "\n - " + settingsActivity.getString(R.string.lock_power) + ": " + settingsActivity.getString(R.string.lock_power_format, new Object[]{Float.valueOf(intValue), gowayLock.lockPower, 127}) + "\n - " + settingsActivity.getString(R.string.calibration_status) + ": " + ResponseParser.describeStatus(gowayLock.closeCount) + '\n');
                // With cancelable off, back and outside taps leave the dialog open, so the Close
                // button is the way out.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.close, AppUtils.looperExecutor);
                builder.create().show();
                return;
            }
            case 9:
            {
                DevicePresenter presenter = (DevicePresenter) this.target;
                GPIOrderManager.HardwareFlags hardwareFlags = (GPIOrderManager.HardwareFlags) this.payload;
                Objects.requireNonNull(presenter);
                // The status passed on is always HardwareStatus.OK. Only the four flag bits differ
                // from one call to the next.
                byte status = GPIOrderManager.HardwareStatus.OK.value;
                // The bits are read in order 0 to 3 and passed in that order as the four booleans
                // of showHardwareInfo.
                boolean toggle0Set = hardwareFlags.bit0Set;
                boolean toggle1Set = hardwareFlags.bit1Set;
                boolean toggle2Set = hardwareFlags.bit2Set;
                boolean toggle3Set = hardwareFlags.bit3Set;
                ((DeviceSettingsActivity) presenter.activity).showHardwareInfo(status, toggle0Set, toggle1Set, toggle2Set, toggle3Set);
                return;
            }
            case 10:
            {
                MovementConfigActivity activity = (MovementConfigActivity) this.target;
                ConnectingDialogFragment connectingDialogFragment = (ConnectingDialogFragment) this.payload;
                int i2 = MovementConfigActivity.NO_REQUEST;
                // The getClass call throws NullPointerException on a null activity before any
                // device call is made.
                activity.getClass();
                try {
                    // Sends the five settings held on the activity to the device. Success posts
                    // TaskRunner kind 4 and failure posts TaskRunnable2 kind 3, each with the same
                    // dialog fragment.
                    activity.device.configureSafeAccess(activity, activity.updating, activity.advertising, activity.frequency, activity.timeout);
                    new Handler(Looper.getMainLooper()).post(new TaskRunner(4, activity, connectingDialogFragment));
                    return;
                } catch (FailureDeviceActionException e4) {
                    e4.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new TaskRunnable2(3, activity, connectingDialogFragment));
                    return;
                }
            }
            case 11:
            {
                ZalnovelBeaconConfigActivity activity = (ZalnovelBeaconConfigActivity) this.target;
                ProgressDialog progressDialog = (ProgressDialog) this.payload;
                int i3 = ZalnovelBeaconConfigActivity.NO_REQUEST;
                activity.getClass();
                // Any exception thrown while closing the dialog or finishing is swallowed. hide
                // runs only if the dialog is showing, while dismiss is always called.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                    }
                    Toast.makeText(activity, activity.getString(R.string.updated), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    // The result is set before finish so that it is delivered with this finish.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    return;
                } catch (Exception unused) {
                    return;
                }
            }
            case 12:
            {
                ZalnovelDeviceOTA zalnovelDeviceOTA = (ZalnovelDeviceOTA) this.target;
                ZalnovelDeviceOTA.OtaState state = (ZalnovelDeviceOTA.OtaState) this.payload;
                // Appends one log line per state: the current step number, " - ", the state's
                // string form, then a newline. For step 3 this gives "3 - " followed by the state.
                zalnovelDeviceOTA.log.append(zalnovelDeviceOTA.currentStepNumber).append(" - ").append(state).append("\n");
                // onEnter runs synchronously on this thread. The status task is queued to the UI
                // thread only after it returns.
                state.handler.onEnter(zalnovelDeviceOTA);
                zalnovelDeviceOTA.runOnUiThread(new StatusPostTask(6, zalnovelDeviceOTA));
                return;
            }
            case 13:
            {
                ZalnovelDeviceOTA zalnovelDeviceOTA = (ZalnovelDeviceOTA) this.target;
                ConnectingDialogFragment connectingDialogFragment = (ConnectingDialogFragment) this.payload;
                int i4 = ZalnovelDeviceOTA.DEFAULT_CODE;
                // Shows the fragment with the tag "Loading" on the activity's support fragment
                // manager.
                connectingDialogFragment.show(zalnovelDeviceOTA.getSupportFragmentManager(), "Loading");
                return;
            }
            case 14:
            {
                DeviceController controller = (DeviceController) this.target;
                Device device = (Device) this.payload;
                controller.getClass();
                // Card packets are deleted through a DeviceUidSource built from the device. The
                // controller's host must be a Context for the database lookup.
                DeviceUidSource deviceUidSource = new DeviceUidSource(device);
                DatabaseManager.getInstance((Context) controller.host).deleteCardPackets(deviceUidSource);
                // Posted only after the delete returns, with the same controller and device, as
                // BackgroundTask kind 13.
                new Handler(Looper.getMainLooper()).post(new BackgroundTask(13, controller, device));
                return;
            }
            // Hands the raw ArrayList to the presenter as is. Element types are not checked by
            // this cast.
            case 15:
            {
                ((InvitationListPresenter) this.target).refreshInvitations((java.util.ArrayList) this.payload);
                return;
            }
            case 16:
            {
                GroupCreationPresenter presenter = (GroupCreationPresenter) this.target;
                Invitation invitation = (Invitation) this.payload;
                GroupCreationHostView groupCreationHostView = presenter.view;
                // Flips the enabled flag on the payload invitation and sends it through the
                // InvitationManager singleton. The api field is only null-checked, and the view
                // must be a Context.
                try {
                    if (invitation.enabled) {
                        InvitationGroupApi invitationGroupApi = presenter.api;
                        Context context = (Context) groupCreationHostView;
                        Objects.requireNonNull(invitationGroupApi);
                        invitation.enabled = false;
                        InvitationManager.getInstance(context).update(invitation);
                    } else {
                        InvitationGroupApi invitationGroupApi2 = presenter.api;
                        Context context2 = (Context) groupCreationHostView;
                        Objects.requireNonNull(invitationGroupApi2);
                        invitation.enabled = true;
                        InvitationManager.getInstance(context2).update(invitation);
                    }
                    // Rebuilds the group's array in its original order, putting the toggled
                    // instance in place of the entry equal to it, so the group holds the new flag
                    // value.
                    ArrayList arrayList = new ArrayList();
                    for (Invitation invitation2 : presenter.group.invitations) {
                        if (!invitation2.equals(invitation)) {
                            arrayList.add(invitation2);
                        } else {
                            arrayList.add(invitation);
                        }
                    }
                    presenter.group.invitations = (Invitation[]) arrayList.toArray(new Invitation[0]);
                    // Posted as LoadGroupsTask kind 1, the same follow-up as in the not-found
                    // path.
                    new Handler(Looper.getMainLooper()).post(new app.invitation.ui.LoadGroupsTask(presenter, 1));
                    return;
                } catch (InvitationManager.InvitationNotExistsException e5) {
                    e5.printStackTrace();
                    ArrayList arrayList2 = new ArrayList();
                    for (Invitation invitation3 : presenter.group.invitations) {
                        if (!invitation3.equals(invitation)) {
                            arrayList2.add(invitation3);
                        }
                    }
                    presenter.group.invitations = (Invitation[]) arrayList2.toArray(new Invitation[0]);
                    new Handler(Looper.getMainLooper()).post(new app.invitation.ui.LoadGroupsTask(presenter, 1));
                    return;
                } catch (InvitationManager.UnknownErrorException e6) {
                    e6.printStackTrace();
                    Handler handler3 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(groupCreationHostView);
                    handler3.post(new CardPackDialogTask(groupCreationHostView, 1));
                    return;
                }
            }
            case 17:
            {
                LocationLogPresenter presenter = (LocationLogPresenter) this.target;
                List list = (List) this.payload;
                // A new LocationLogAdapter is set on each call instead of updating the existing
                // one.
                LocationLogsActivity activity = (LocationLogsActivity) presenter.activity;
                activity.listView.setAdapter(new LocationLogAdapter(activity, list));
                return;
            }
            case 18:
            {
                LocationMainPresenter presenter = (LocationMainPresenter) this.target;
                String locationUid = (String) this.payload;
                // The new default is stored before restartLocationActivity runs, so the restart
                // comes after the change is saved.
                presenter.locationRepository.setDefaultLocation((Context) presenter.view, locationUid);
                presenter.restartLocationActivity();
                return;
            }
            case 19:
            {
                LocationTaskHolder holder = (LocationTaskHolder) this.target;
                String mac = (String) this.payload;
                ProtectLocationHost protectLocationHost = holder.host;
                try {
                    // The MAC is converted with getBluetoothId before the lookup. If several
                    // devices match, only the first gets the internet config. An empty result
                    // sends nothing and posts no follow-up.
                    List<Device> devicesByBluetoothId = Device.getDevicesByBluetoothId((Context) protectLocationHost, Device.getBluetoothId(mac));
                    if (!devicesByBluetoothId.isEmpty()) {
                        ((BrainDevice) devicesByBluetoothId.get(0)).sendInternetConfig((Context) protectLocationHost);
                        Handler handler5 = new Handler(Looper.getMainLooper());
                        Objects.requireNonNull(protectLocationHost);
                        handler5.post(new ProtectMenuRunnable(protectLocationHost, 0));
                    }
                } catch (FailureDeviceActionException e7) {
                    e7.printStackTrace();
                    Handler handler6 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(protectLocationHost);
                    handler6.post(new StatusPostTask(17, protectLocationHost));
                }
                return;
            }
            case 20:
            {
                // The state's activity must be a ReservationConfigListActivity, which shows the
                // room config list.
                ReservationLocationState reservationLocationState = (ReservationLocationState) this.target;
                ArrayList arrayList3 = (ArrayList) this.payload;
                ((ReservationConfigListActivity) reservationLocationState.activity).showRoomConfigs(arrayList3);
                return;
            }
            case 21:
            {
                CalendarAdapterTask adapter = (CalendarAdapterTask) this.target;
                Reservation reservation = (Reservation) this.payload;
                CalendarCallbackHost calendarCallbackHost = adapter.host;
                try {
                    // The reservation returned by createReservation, not the input one, is what
                    // DispatchTask kind 11 receives.
                    Reservation createReservation = adapter.reservations.createReservation((Context) calendarCallbackHost, reservation);
                    new Handler(Looper.getMainLooper()).post(new DispatchTask(11, adapter, createReservation));
                } catch (ReservationManager.UnusedReservationsException e8) {
                    e8.printStackTrace();
                    Handler handler7 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(calendarCallbackHost);
                    handler7.post(new CalendarErrorToastTask(calendarCallbackHost, 1));
                } catch (ReservationManager.ExcludeDayReserveException | ReservationManager.DayNotAllowedException e9) {
                    e9.printStackTrace();
                    Handler handler8 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(calendarCallbackHost);
                    handler8.post(new CalendarRoomErrorToastTask(calendarCallbackHost, 1));
                } catch (ReservationManager.InvalidReservationLimitException e10) {
                    e10.printStackTrace();
                    Handler handler9 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(calendarCallbackHost);
                    handler9.post(new ErrorToastTask(calendarCallbackHost, 1));
                } catch (ReservationManager.ReservationNotComplyWithScheduleException | ReservationManager.ReservationNotMeetSlotTimeException | ReservationManager.InvalidReservationBlockSizeException e11) {
                    e11.printStackTrace();
                    Handler handler10 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(calendarCallbackHost);
                    handler10.post(new TaskRunnable(20, calendarCallbackHost));
                } catch (ReservationManager.ReservationOverlapException e12) {
                    e12.printStackTrace();
                    Handler handler11 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(calendarCallbackHost);
                    handler11.post(new ErrorToastTask(calendarCallbackHost, 1));
                } catch (ReservationManager.ReservationAnticipationTooLargerException e13) {
                    e13.printStackTrace();
                    Handler handler12 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(calendarCallbackHost);
                    handler12.post(new CalendarMessageTask(calendarCallbackHost, 2));
                } catch (ReservationManager.UnknownErrorException e14) {
                    e14.printStackTrace();
                    Handler handler13 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(calendarCallbackHost);
                    handler13.post(new ErrorToastTask(calendarCallbackHost, 1));
                }
                return;
            }
            case 22:
            {
                SubscriptionInfoState state = (SubscriptionInfoState) this.target;
                String locationUid = (String) this.payload;
                SubscriptionHost subscriptionHost = state.activity;
                try {
                    // After the location loads, the subscription takes its uid, and device, device
                    // uid and room are cleared so that nothing stays selected from before.
                    state.location = state.actions.loadLocation((Context) subscriptionHost, locationUid);
                    state.subscription.locationUid = state.location.uid;
                    state.device = null;
                    state.subscription.deviceUid = null;
                    state.room = null;
                    Handler handler14 = new Handler(Looper.getMainLooper());
                    Objects.requireNonNull(subscriptionHost);
                    handler14.post(new InvalidCodeToastTask(subscriptionHost, 0));
                    return;
                } catch (LocationManager.LocationNotExistException e15) {
                    e15.printStackTrace();
                    return;
                } catch (JSONException e16) {
                    e16.printStackTrace();
                    return;
                } catch (LocationManager.RecurrentUserWithoutAccessException e17) {
                    e17.printStackTrace();
                    return;
                } catch (LocationManager.UnknownErrorException e18) {
                    e18.printStackTrace();
                    return;
                } catch (LocationManager.UserWithoutLocationsException e19) {
                    e19.printStackTrace();
                    return;
                }
            }
            case 23:
            {
                UserSelectionContext selector = (UserSelectionContext) this.target;
                List list2 = (List) this.payload;
                UserSelectionActivity activity2 = selector.activity;
                // The first call creates the adapter, reading extra_notify_action from the
                // launching intent once. Later calls reuse that adapter, swap in the new list and
                // signal a full data change.
                if (activity2.recyclerView.getAdapter() == null) {
                    boolean hasExtra = activity2.getIntent().hasExtra("extra_notify_action");
                    activity2.recyclerView.setAdapter(new UserSelectionAdapter(list2, hasExtra));
                    return;
                }
                UserSelectionAdapter invitationListAdapter = (UserSelectionAdapter) activity2.recyclerView.getAdapter();
                invitationListAdapter.invitations = list2;
                invitationListAdapter.notifyDataSetChanged();
                return;
            }
            case 24:
            {
                UserHolder userHolder = (UserHolder) this.target;
                String str2 = (String) this.payload;
                Callback callback = userHolder.context;
                // The previous phone is kept so it can be put back if the server update fails.
                String previousPhone = userHolder.user.phone;
                try {
                    User user = userHolder.user;
                    // The phone number typed in the account screen is set on the cached user
                    // before the update. The stored user is then replaced by the server's copy and
                    // written locally.
                    user.phone = str2;
                    Context context = (Context) callback;
                    userHolder.user = UserSessionManager.getInstance(context).updateProfile(user);
                    userHolder.user.insertUser((Context) callback);
                } catch (UserManager.UnknownErrorException e) {
                    e.printStackTrace();
                    userHolder.user.phone = previousPhone;
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText((Context) callback, R.string.unknown_error, Toast.LENGTH_SHORT).show());
                }
                return;
            }
            case 25:
            {
                LoginFlow flow = (LoginFlow) this.target;
                String str3 = (String) this.payload;
                // The email field is filled before the fade starts, so it already holds the value
                // when the layouts animate.
                flow.activity.emailInput.setText(str3);
                UserLoginActivity loginActivity = flow.activity;
                Objects.requireNonNull(loginActivity);
                LoginFieldAnimationListener listener = new LoginFieldAnimationListener(loginActivity);
                UserLoginActivity.fadeOut(loginActivity.loginMethodsLayout, loginActivity.accessMenu, 1000L, 0L, listener);
                return;
            }
            case 26:
                performDeviceAction();
                return;
            default:
                verifyLockChange();
                return;
        }
    }

    /**
     * Target must be a Context and payload a PushNotification. The notification's trigger is run
     * through AutomatedActionRunner on the calling thread, and UiTaskRunnable kind 0 is posted
     * after the try, whether the action succeeded or failed.
     */
    private final void performDeviceAction() {
        Context context = (Context) this.target;
        PushNotification pushNotification = (PushNotification) this.payload;
        try {
            AutomatedActionRunner.getInstance(context).executeAction(pushNotification.trigger);
        } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(context, 0));
        } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException e2) {
            e2.printStackTrace();
            // Barrier restrictions are split by their cause: already inside, already outside or
            // capacity exceeded, each with its own task. A barrier with any other cause posts
            // nothing extra.
            if (e2.getCause() instanceof DeviceManager.UserAlreadyInsideException) {
                new Handler(Looper.getMainLooper()).post(new BackgroundTask(context, pushNotification));
            } else if (e2.getCause() instanceof DeviceManager.UserAlreadyOutsideException) {
                new Handler(Looper.getMainLooper()).post(new androidx.lifecycle.MultiTaskRunnable(15, context, pushNotification));
            } else if (e2.getCause() instanceof DeviceManager.LocationCapacityExceededException) {
                new Handler(Looper.getMainLooper()).post(new app.tasks.UiTaskRunnable(context, 2));
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show());
        }
        new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(0, context));
    }

    /**
     * Broadcasts change 3 for the device uid before acting, then runs action 4 on the lock.
     * Success posts TaskRunnable2 kind 22. Failure posts SettingsBatteryRunnable kind 3 and a
     * second broadcast with change 4, so listeners get 3 first and 4 only on failure.
     */
    private final void verifyLockChange() {
        SettingsToggle toggle = (SettingsToggle) this.target;
        BroadcastHelper broadcastHelper = (BroadcastHelper) this.payload;
        int defaultValue = SettingsToggle.DEFAULT_VALUE;
        toggle.getClass();
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", toggle.device.uid);
        intent.putExtra("change", 3);
        broadcastHelper.sendBroadcast(intent);
        try {
            // The cast throws ClassCastException, which this method does not catch, if the
            // toggle's device is not this lock type.
            GowayLock gowayLock = (GowayLock) toggle.device;
            Context context = toggle.context;
            // A lock that is not remote goes straight to the GPIO action.
            if (!gowayLock.remote) {
                gowayLock.actionViaGpio(context, 4);
            } else {
                // Method 0 throws into the failure path below. Any value other than 0, 1 or 2 does
                // nothing and still reaches the success post.
                int communicationMethod = gowayLock.getCommunicationMethod(context);
                if (communicationMethod == 0) {
                    throw new FailureDeviceActionException("Cannot communicate with device");
                } else if (communicationMethod == 1) {
                    // Method 1: the actionRetry result is passed to actionViaApi as its third
                    // argument.
                    gowayLock.actionViaApi(context, 4, gowayLock.actionRetry(context, gowayLock.communicationMethod));
                } else if (communicationMethod == 2) {
                    // Method 2: actionRetry runs first and its result is not used before the GPIO
                    // action.
                    gowayLock.actionRetry(context, gowayLock.communicationMethod);
                    gowayLock.actionViaGpio(context, 4);
                }
            }
            new Handler(Looper.getMainLooper()).post(new TaskRunnable2(22, toggle, broadcastHelper));
        } catch (FailureDeviceActionException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new SettingsBatteryRunnable(toggle, 3));
            // The failure broadcast reuses the action and uid of the first one, with change 4
            // instead of 3.
            Intent intent2 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent2.putExtra("uid", toggle.device.uid);
            intent2.putExtra("change", 4);
            broadcastHelper.sendBroadcast(intent2);
        }
    }
}
