/*
 * Runs one job chosen by action, for actions 0 to 18 or a default job, after casting from and to
 * to the types that job expects. Several jobs call a manager that may throw, catch its errors, and
 * post their follow-up UI work to the main looper through a Handler. Other jobs change views,
 * dialogs or toasts directly, so those must themselves run on the main thread. The caller must
 * pair each action with matching from and to objects; a mismatch fails with ClassCastException.
 */
package app.background;

import account.AccountTask;
import account.ContextHolder;
import account.InvitationListAdapter;
import account.LocationNavigator;
import account.LocationProvider;
import account.LoginFlow;
import account.LoginService;
import account.SettingsHolder;
import account.UserAccountManager;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.sylemex.zalnovel.reservations.ReservationsListActivity;

import app.actions.ActionTask;
import app.tasks3.InvitationsLoadTask;

import app.bluetooth.scan.BluetoothScanCallback;
import broadcast.BroadcastHelper;
import app.callbacks.ConnectProgressListener;
import app.callbacks.DevicePresenter;
import app.callbacks.DialogClickListener5;
import app.callbacks.DialogDismissListener3;
import app.callbacks.DialogDismissListener4;
import app.callbacks.SettingsActionRunnable;
import app.data.CardInfo;
import app.data.Reservation;
import app.data.User;
import app.device.BrainDevice;
import app.device.EasyParkingDevice;
import app.invitation.ui.CardErrorTask;
import app.invitation.ui.CardTaskHolder;
import app.invitation.ui.GroupListErrorTask;
import app.invitations.InvitationListPresenter;
import app.listeners.DialogDismissListener;
import app.location.LocationUpdater;
import app.reservations.tasks.ReservationContext;
import app.reservations.tasks.ReservationsListSetup;
import app.utilities.AddressState;
import device.ui.DeviceCardViewHolder;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.NotificationManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;
import com.sylemex.zalnovel.user.UserInvitationsInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Card;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Runs one of several tasks, selected by {@code action}, on the two given objects.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Selects the switch case in run(); any value outside 0 to 18 takes the default branch.
     */
    public final int action;
    /**
     * Subject of the job, cast in run() to the type the selected case expects.
     */
    public final Object from;
    /**
     * Argument of the job, such as a Trigger, a Room, a list or a string, cast separately in each
     * case.
     */
    public final Object to;

    public TaskRunnable(int action, Object from, Object to) {
        this.action = action;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void run() {
        Object subject = this.from;
        Object argument = this.to;
        switch (this.action) {
            // Runs the trigger with the notification manager's application context, then sends a
            // broadcast with the device and trigger identifiers and descriptions.
            case 0:
                final NotificationManager notificationManager = (NotificationManager) subject;
                final Trigger trigger = (Trigger) argument;
                trigger.runAsync(notificationManager.appContext);
                Intent intent = new Intent("BeaconDetectorBase.TRIGGER_EXECUTED");
                intent.putExtra("device_uid", trigger.action.device.uid);
                intent.putExtra("device_desc", trigger.action.device.desc);
                intent.putExtra("trigger_desc", trigger.description);
                intent.putExtra("trigger_uid", trigger.uid);
                BroadcastHelper.getInstance(notificationManager.appContext).sendBroadcast(intent);
                return;
            // Moves the presenter's device into the given room, saves the returned device to the
            // database and shows it; on failure it shows the current device again, deletes its
            // data, or posts a settings action.
            case 1:
                final DevicePresenter devicePresenter = (DevicePresenter) subject;
                final Room room = (Room) argument;
                try {
                    // The last argument tells the manager whether the device is a BrainDevice; the
                    // returned device replaces the presenter's copy only after it is saved.
                    Device updatedDevice = devicePresenter.callbacks.setRoomUid((Context) devicePresenter.activity, devicePresenter.device.uid, room.uid, devicePresenter.device instanceof BrainDevice);
                    DatabaseManager.getInstance((Context) devicePresenter.activity).saveDevice(updatedDevice);
                    devicePresenter.setDevice(updatedDevice);
                } catch (LocationManager.RoomNotExistsException e) {
                    // A missing room, or a remote enabled without a brain, leaves the device
                    // unchanged, and setDevice is called again with the current device.
                    e.printStackTrace();
                    devicePresenter.setDevice(devicePresenter.device);
                } catch (DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    devicePresenter.setDevice(devicePresenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    // When the device no longer exists, its local data is deleted instead of being
                    // shown again.
                    e.printStackTrace();
                    devicePresenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // An unknown error posts settings action 0 to the main looper before the
                    // current device is shown again.
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(devicePresenter.activity, 0));
                    devicePresenter.setDevice(devicePresenter.device);
                }
                return;
            // Shows a lock's IR counters, the opening and closing counts of the left and right
            // sensors, in one result dialog.
            case 2:
                final DevicePresenter devicePresenter2 = (DevicePresenter) subject;
                final GowayLock.IrCounter irCounter = (GowayLock.IrCounter) argument;
                devicePresenter2.getClass();
                int leftClosings = irCounter.leftClosings;
                int leftOpenings = irCounter.leftOpenings;
                int rightClosings = irCounter.rightClosings;
                int rightOpenings = irCounter.rightOpenings;
                DeviceSettingsActivity deviceSettingsActivity = (DeviceSettingsActivity) devicePresenter2.activity;
                // The loading indicator is hidden before the dialog opens; both calls need the
                // main thread.
                deviceSettingsActivity.hideLoading();
                new AlertDialog.Builder(deviceSettingsActivity).setTitle("Resultado").setMessage("--- IR Izquierdo ---\nAperturas: " + leftOpenings + " Cierres: " + leftClosings + "\n--- IR Derecho ---\nAperturas: " + rightOpenings + " Cierres: " + rightClosings).setPositiveButton(android.R.string.yes, new DialogDismissListener4(0)).show();
                return;
            // Confirms a finished beacon configuration update with a short toast, hides the
            // progress dialog if it is still showing, then refreshes the views.
            case 3:
                final ZalnovelBeaconConfigActivity zalnovelBeaconConfigActivity = (ZalnovelBeaconConfigActivity) subject;
                final ProgressDialog progressDialog = (ProgressDialog) argument;
                int requestCode = ZalnovelBeaconConfigActivity.NO_REQUEST;
                Toast.makeText(zalnovelBeaconConfigActivity, zalnovelBeaconConfigActivity.getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.hide();
                }
                zalnovelBeaconConfigActivity.updateViews();
                return;
            // Takes the same steps as case 3, reaching the configuration activity through the
            // connect progress listener instead of receiving it directly.
            case 4:
                final ConnectProgressListener connectProgressListener = (ConnectProgressListener) subject;
                final ProgressDialog progressDialog2 = (ProgressDialog) argument;
                final ZalnovelBeaconConfigActivity configActivity = connectProgressListener.activity;
                Toast.makeText(configActivity, configActivity.getResources().getString(R.string.updated), Toast.LENGTH_SHORT).show();
                if (progressDialog2.isShowing()) {
                    progressDialog2.hide();
                }
                int requestCode2 = ZalnovelBeaconConfigActivity.NO_REQUEST;
                configActivity.updateViews();
                return;
            // Asks the presenter to show its invitations once the loaded result pair arrives.
            case 5:
                final InvitationListPresenter invitationListPresenter = (InvitationListPresenter) subject;
                Pair result = (Pair) argument;
                invitationListPresenter.getClass();
                List invitationList = (List) result.second;
                invitationListPresenter.showInvitations();
                return;
            // Looks up the card read over NFC and acts on its state: state 1 launches the card,
            // state 2 shows it, and any other state does nothing.
            case 6:
                final CardTaskHolder cardTaskHolder = (CardTaskHolder) subject;
                final CardInfo cardInfo = (CardInfo) argument;
                cardTaskHolder.getClass();
                try {
                    Card card = cardTaskHolder.cards.fetchCardFromNfc(cardInfo);
                    if (card.state == 1) {
                        cardTaskHolder.launchCard(card, cardInfo);
                    } else if (card.state == 2) {
                        cardTaskHolder.showCard(card);
                    }
                } catch (Card.CardException.CardNotExistsException e) {
                    // A card that does not exist posts group list error task 0 to the main looper.
                    new Handler(Looper.getMainLooper()).post(new GroupListErrorTask(cardTaskHolder, 0));
                } catch (Card.CardException.NoPermissionCardException e) {
                    // A permission failure posts card error task 0 to the main looper.
                    new Handler(Looper.getMainLooper()).post(new CardErrorTask(cardTaskHolder, 0));
                } catch (Card.CardException e) {
                    // Caught after the two narrower clauses, so only other card failures reach it;
                    // they post card error task 1.
                    new Handler(Looper.getMainLooper()).post(new CardErrorTask(cardTaskHolder, 1));
                }
                return;
            // Asks the user to confirm cancelling a location invitation; a transfer invitation
            // gets the cancel-transfer wording, any other the cancel-invitation wording.
            case 7:
                final LocationUpdater locationUpdater = (LocationUpdater) subject;
                final Invitation invitation = (Invitation) argument;
                final LocationSettingsActivity locationSettingsActivity = (LocationSettingsActivity) locationUpdater.callback;
                locationSettingsActivity.getClass();
                // One confirm listener serves both dialogs, so confirming runs the same action
                // either way; only the negative-button listeners differ.
                DialogClickListener5 confirmListener = new DialogClickListener5(2, locationSettingsActivity);
                if (invitation.transferLocation) {
                    new AlertDialog.Builder(locationSettingsActivity).setTitle(locationSettingsActivity.getString(R.string.cancel_transfer)).setMessage(locationSettingsActivity.getString(R.string.are_you_sure)).setPositiveButton(R.string.cancel_transfer_confirm, confirmListener).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(R.string.cancel_invitation_discard, new DialogDismissListener(4)).setIcon(android.R.drawable.ic_dialog_alert).show();
                } else {
                    new AlertDialog.Builder(locationSettingsActivity).setTitle(locationSettingsActivity.getString(R.string.cancel_invitation)).setMessage(locationSettingsActivity.getString(R.string.delete_invitation_confirmation_location)).setPositiveButton(R.string.cancel_invitation_confirm, confirmListener).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(R.string.cancel_invitation_discard, new DialogDismissListener3(7)).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                return;
            // Deletes a reservation through the manager, removes it from the shared list, redraws
            // the list on the main thread, and sets a result that holds the updated list with its
            // day and range.
            case 8:
                final ReservationsListSetup reservationsListSetup = (ReservationsListSetup) subject;
                final Reservation reservation = (Reservation) argument;
                final ReservationContext reservationContext = reservationsListSetup.activity;
                try {
                    reservationsListSetup.holder.getClass();
                    // The manager call comes before any local change, so an error that returns
                    // below leaves the list and the result untouched.
                    ReservationManager.getInstance((Context) reservationContext).removeReservation(reservation.uid);
                } catch (ReservationManager.ReservationNotExistException e) {
                    // A reservation the manager reports as missing is still removed from the local
                    // list below.
                    e.printStackTrace();
                } catch (ReservationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // An unknown error shows a long toast on the main thread and returns before
                    // the list or the result change.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText((Context) reservationContext, R.string.unknown_error, Toast.LENGTH_LONG).show());
                    return;
                } catch (InvitationManager.InvitationNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText((Context) reservationContext, R.string.unknown_error, Toast.LENGTH_LONG).show());
                    return;
                }
                final ArrayList<Reservation> reservations = reservationsListSetup.reservations;
                // ArrayList.remove uses equals, so it drops the first matching reservation, or
                // nothing if none matches.
                reservations.remove(reservation);
                new Handler(Looper.getMainLooper()).post(() -> ((ReservationsListActivity) reservationsListSetup.activity).showReservationList(reservationsListSetup.begin, reservationsListSetup.end, reservationsListSetup.reservations, reservationsListSetup.beginsAfterNow));
                // The result intent carries the list after removal; -1 is Activity.RESULT_OK, so
                // the caller receives the updated reservations with the day, begin and end.
                Intent intent2 = new Intent();
                intent2.putExtra("reservations", reservations);
                intent2.putExtra("day", reservationsListSetup.day);
                intent2.putExtra("begin", reservationsListSetup.begin);
                intent2.putExtra("end", reservationsListSetup.end);
                ((ZalnovelActivity) reservationContext).setResult(-1, intent2);
                return;
            // Passes the first found invitation to UI task 15 on the main looper; an empty list
            // throws IndexOutOfBoundsException.
            case 9:
                final LocationNavigator locationNavigator = (LocationNavigator) subject;
                List invitationsFound = (List) argument;
                locationNavigator.getClass();
                Invitation invitation2 = (Invitation) invitationsFound.get(0);
                new Handler(Looper.getMainLooper()).post(new UiTask(15, locationNavigator, invitation2));
                return;
            // Accepts an invitation, then reloads its location through the helper; if the reload
            // fails, the location returned by accept is still saved and opened.
            case 10:
                final LocationNavigator locationNavigator2 = (LocationNavigator) subject;
                Invitation invitation3 = (Invitation) argument;
                final ContextHolder contextHolder = locationNavigator2.activity;
                final UserAccountManager manager = locationNavigator2.helper;
                try {
                    manager.getClass();
                    Location acceptedLocation = InvitationManager.getInstance((Context) contextHolder).accept(invitation3, null);
                    try {
                        // Each reload failure only prints its trace, so the code falls through
                        // with the location returned by accept.
                        acceptedLocation = manager.getLocation((Context) contextHolder, acceptedLocation.uid);
                    } catch (LocationManager.RecurrentUserWithoutAccessException e) {
                        e.printStackTrace();
                    } catch (LocationManager.LocationNotExistException e) {
                        e.printStackTrace();
                    } catch (LocationManager.UserWithoutLocationsException e) {
                        e.printStackTrace();
                    } catch (LocationManager.UnknownErrorException e) {
                        e.printStackTrace();
                    }
                    locationNavigator2.saveAndOpenLocation(acceptedLocation, null);
                } catch (JSONException e) {
                    // A JSON error ends the job after printing its trace, while an unknown
                    // invitation error also posts the navigator's main-thread task.
                    e.printStackTrace();
                } catch (InvitationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    locationNavigator2.postTaskOnMain();
                }
                return;
            // Shows the loaded avatar bitmap and hides its progress spinner; both view changes
            // need the main thread.
            case 11:
                final UserAccountEditActivity userAccountEditActivity = (UserAccountEditActivity) subject;
                final Bitmap bmp = (Bitmap) argument;
                userAccountEditActivity.avatarView.setImageBitmap(bmp);
                userAccountEditActivity.avatarProgress.setVisibility(View.GONE);
                return;
            // Stops and hides the invitations spinner, then fills the list with an adapter over
            // the given invitations.
            case 12:
                final LocationProvider provider = (LocationProvider) subject;
                List<Invitation> list = (List) argument;
                final UserInvitationsInfoActivity userInvitationsInfoActivity = (UserInvitationsInfoActivity) provider.activity;
                userInvitationsInfoActivity.progressBar.setIndeterminate(false);
                userInvitationsInfoActivity.progressBar.setVisibility(View.GONE);
                userInvitationsInfoActivity.invitationsList.setAdapter(new InvitationListAdapter(list));
                return;
            // Requests a login code for the email; success posts action task 25, and each failure
            // posts its own task, all on the main looper with the login flow.
            case 13:
                final LoginFlow loginFlow = (LoginFlow) subject;
                final String email = (String) argument;
                loginFlow.getClass();
                try {
                    loginFlow.helper.getClass();
                    LoginService.requestLoginCode(loginFlow.activity, email);
                    new Handler(Looper.getMainLooper()).post(new ActionTask(25, loginFlow, email));
                } catch (UserManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // An unknown error posts invitations-load task 28, while a user that does not
                    // exist posts TaskRunner 15 with the email.
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(28, loginFlow));
                } catch (UserManager.UserNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new TaskRunner(15, loginFlow, email));
                }
                return;
            // Saves a new PIN: sets it on the held user, sends the profile update, keeps the
            // returned user and inserts it locally, then posts clock-in task 25 to the main
            // looper.
            case 14:
                final SettingsHolder settingsHolder = (SettingsHolder) subject;
                final String pinCode = (String) argument;
                final AccountTask accountTask = settingsHolder.activity;
                try {
                    // The PIN is written to the held user before the update, so it stays set there
                    // even when the update throws.
                    settingsHolder.user.pinCode = pinCode;
                    settingsHolder.store.getClass();
                    User updatedUser = UserSessionManager.getInstance((Context) accountTask).updateProfile(settingsHolder.user);
                    // The returned user replaces the held one, so later code and the local insert
                    // use what updateProfile returned.
                    settingsHolder.user = updatedUser;
                    updatedUser.insertUser((Context) accountTask);
                    new Handler(Looper.getMainLooper()).post(new app.clockin.TaskRunnable(25, accountTask));
                } catch (UserManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // An unknown error only shows a short toast, posted to the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText((Context) accountTask, R.string.unknown_error, Toast.LENGTH_SHORT).show());
                }
                return;
            // Geocodes the typed query into at most five addresses and, when any are found, posts
            // their first address lines to UI task 16.
            case 15:
                final AddressState addressState = (AddressState) subject;
                final String query = (String) argument;
                try {
                    addressState.state.getClass();
                    Geocoder geocoder = new Geocoder((Context) addressState.activity);
                    List<Address> results = geocoder.getFromLocationName(query, 5);
                    // Stored before the emptiness check, so a null or empty result also replaces
                    // earlier addresses.
                    addressState.addresses = results;
                    if (results != null && !results.isEmpty()) {
                        // Lines are added in the same order as addresses, so index i of lines
                        // belongs to index i of addresses.
                        ArrayList lines = new ArrayList();
                        for (Address address : addressState.addresses) {
                            lines.add(address.getAddressLine(0));
                        }
                        new Handler(Looper.getMainLooper()).post(new UiTask(16, addressState, lines));
                    }
                } catch (IOException e) {
                    // Geocoder I/O failures only print a trace; no UI task is posted.
                    e.printStackTrace();
                }
                return;
            // Shows the video background drawable in the image view, loading it from the context
            // passed as the argument.
            case 16:
                ImageView imageView = (ImageView) subject;
                imageView.setImageDrawable(((Context) argument).getDrawable(R.drawable.background_video));
                imageView.setVisibility(View.VISIBLE);
                return;
            // Starts a filtered Bluetooth scan in place of any running one and records when this
            // was attempted.
            case 17:
                final BeaconManager beaconManager = (BeaconManager) subject;
                final List filters = (List) argument;
                // Cleared before anything else, even when the filter list is empty.
                beaconManager.scanScheduled = Boolean.FALSE;
                // A null or empty filter list starts no scan, but lastScanTime is still updated
                // below.
                if (filters != null && !filters.isEmpty()) {
                    // Holding filterLock makes the stop, the start and the filter copy below one
                    // step for any other code that locks it.
                    synchronized (beaconManager.filterLock) {
                        boolean started = true;
                        // A scan that is already running is stopped before the new one starts.
                        if (beaconManager.filtersReady) {
                            beaconManager.stopScanInternal();
                        }
                        // API 26 and later use the PendingIntent form of startScan; older versions
                        // use a callback object.
                        if (Build.VERSION.SDK_INT >= 26) {
                            if (beaconManager.scanPendingIntent == null) {
                                Intent intent3 = new Intent(beaconManager.context, BeaconManager.BeaconDetectedReceiver.class);
                                // On API 26 and later, results are delivered to a broadcast
                                // receiver through a PendingIntent, which is created once and
                                // reused.
                                beaconManager.scanPendingIntent = PendingIntent.getBroadcast(beaconManager.context, 2212, intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                            }
                            try {
                                // A nonzero return from startScan counts as failure, as does any
                                // exception it throws.
                                if (beaconManager.scanner.startScan(filters, beaconManager.scanSettings, beaconManager.scanPendingIntent) != 0) {
                                    started = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                started = false;
                            }
                        } else {
                            // The callback is created once and reused by later scans.
                            if (beaconManager.scanCallback == null) {
                                beaconManager.scanCallback = new BluetoothScanCallback(beaconManager);
                            }
                            try {
                                // On older versions only IllegalStateException marks failure; any
                                // other exception propagates out of run.
                                beaconManager.scanner.startScan(filters, beaconManager.scanSettings, beaconManager.scanCallback);
                            } catch (IllegalStateException e) {
                                started = false;
                            }
                        }
                        // On failure the scan state is stopped; on success the new filters replace
                        // the stored ones before they are enabled.
                        if (!started) {
                            beaconManager.stopScanInternal();
                        } else {
                            beaconManager.scanFilters.clear();
                            beaconManager.scanFilters.addAll(filters);
                            beaconManager.enableScanFilters();
                        }
                    }
                }
                // Set on every path through this case, including an empty filter list and a failed
                // start.
                beaconManager.lastScanTime = SystemClock.elapsedRealtime();
                return;
            // Shows a short toast from the already-inside-barriers error string, with the device
            // description formatted into it.
            case 18:
                BeaconDevice beaconDevice = (GarageDoorDevice) subject;
                Context context = (Context) argument;
                int deviceType = GarageDoorDevice.DEFAULT_CODE;
                Toast.makeText(context, context.getString(R.string.error_582_already_inside_barriers, beaconDevice.desc), Toast.LENGTH_SHORT).show();
                return;
            // Any action not listed above shows the given view and hides the view holder's empty
            // placeholder; both are view changes for the main thread.
            default:
                final View view = (View) subject;
                final DeviceCardViewHolder deviceViewHolder2 = (DeviceCardViewHolder) argument;
                int defaultIndex = EasyParkingDevice.DEFAULT_INDEX;
                view.setVisibility(View.VISIBLE);
                deviceViewHolder2.emptyView.setVisibility(View.GONE);
                return;
        }
    }
}
