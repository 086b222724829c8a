/*
 * Runs one of many small deferred jobs, chosen by an integer code given at construction, against a
 * target object and one argument. Each branch casts both objects to the types that its code
 * expects, so the creator must pair the code with matching objects or run() fails with a
 * ClassCastException. Some branches do blocking work such as network calls, database writes or
 * semaphore waits. They then post UI follow-ups to the main looper, while other branches touch
 * views or broadcast intents directly. Codes 0 to 21 have their own branches, and any other value
 * falls to the settings-toggle branch.
 */
package app.background;

import account.Callback;
import account.FriendsHost;
import account.LocationNavigator;
import account.UserAccountManager;
import account.UserHolder;

import android.app.job.JobParameters;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.StringHelpers;

import app.bluetooth.scan.BleScanner;
import app.callback.ActionTask;
import app.callbacks.DeviceLinker;
import app.callbacks.DevicePresenter;
import app.callbacks.DeviceSettingsRunnable;
import app.callbacks.ConnectionTarget;
import app.data.CardInfo;
import app.data.CursorUser;
import app.data.PacketQueryResult;
import app.data.Reservation;
import app.data.User;
import app.devices.DeviceAdapter;
import app.devices.GarageDoorTestAdapter;
import app.devices.DeviceController;
import app.devices.DeviceView;
import app.devices.GeofenceCallbackHolder;
import app.location.LocationSession;
import app.location.Marker;
import app.location.PaymentMethodRefreshRunnable;
import app.location.PaymentMethodUpdateRunnable;
import app.location.RoomCustomizationPresenter;
import app.protect.ProtectLogAdapter;
import app.protect.ProtectMenuHolder;
import app.protect.LocationTaskHolder;
import app.reservations.tasks.CalendarAdapterTask;
import app.reservations.tasks.ReservationBlocksAdapter;
import app.tasks.BackgroundTask;
import broadcast.BroadcastHelper;
import database.MainApplication;
import device.ui.ConnectingDialogFragment;
import geofence.ActiveGeofenceRecord;
import geofence.GeofenceManager;
import geofence.TriggerReason;
import handlers.GeofenceCallback;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.NotificationManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelFCMService;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.location.RoomSettingsActivity;
import com.sylemex.zalnovel.protect.ProtectMenuActivity;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.services.EverouService;
import com.sylemex.zalnovel.user.UserFriendsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.PaymentsManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Invitation;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.ui.SettingsToggle;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Immutable carrier of a branch code and two untyped operands. run() reads all three and never
 * changes them, so one instance can be posted or executed more than once with the same effect.
 */
public final class TaskRunnable2 implements Runnable {
    /**
     * Branch selector for run(): 0 to 21 pick a specific job, and every other value, including
     * negatives, runs the default toggle branch.
     */
    public final int type;

    /**
     * Object the job acts on. Its real type depends on type, for example a NotificationManager for
     * 0 or an EverouService for 15.
     */
    public final Object target;

    /**
     * Payload for the job, such as a PushNotification, a uid String, a Bitmap or JobParameters.
     * Like target, it is cast according to type.
     */
    public final Object argument;

    /**
     * Stores the three values without checking them. A mismatch between type and the objects'
     * classes only shows up when run() casts them.
     */
    public TaskRunnable2(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Dispatches on type. Each case reads its operands, does its work and breaks, except the early
     * returns in case 15.
     */
    @Override
    public final void run() {
        switch (type) {
            case 0:
                NotificationManager manager = (NotificationManager) target;
                int i = ZalnovelFCMService.defaultValue;
                String uid = ((PushNotification) argument).msgUid;
                // Builds the acknowledgement URL from the api_url string resource followed by the
                // fixed monitor path. The push message's uid goes into the request instead of the
                // URL.
                String url = StringHelpers.stringWithSuffix(manager.context, R.string.api_url, new StringBuilder(), "/api/1.0/user/push/monitor");
                // Queues the acknowledgement on the application's shared request queue rather than
                // sending it here, so this branch returns at once.
                MainApplication.instance.enqueue( new MessageAckRequest(manager, url, new ResponseHandler(0), null, uid));
                break;
            case 1:
                DevicePresenter presenter = (DevicePresenter) target;
                Device.VideoResolution resolution = (Device.VideoResolution) argument;
                ConnectionTarget settingsView = presenter.activity;
                try {
                    // Sends the new resolution through the presenter's callbacks and receives the
                    // updated device. It is saved locally before the presenter shows it, so stored
                    // and displayed data agree.
                    Device updated = presenter.callbacks.setVideoResolution((ZalnovelActivity) settingsView, presenter.device.uid, resolution);
                    DatabaseManager.getInstance((Context) settingsView).saveDevice(updated);
                    presenter.setDevice(updated);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // Room or remote-enable errors leave the device unchanged, so the presenter is
                    // handed its current device again to restore the shown values.
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // A device the server no longer knows is removed locally instead of being
                    // redisplayed.
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Unknown errors queue DeviceSettingsRunnable with code 3 on the main thread
                    // for the settings view, then restore the current device like the first catch.
                    handler.post(new DeviceSettingsRunnable(settingsView, 3));
                    presenter.setDevice(presenter.device);
                }
                break;
            case 2:
                GPIOrderManager.HardwareFlags gpioState = (GPIOrderManager.HardwareFlags) argument;
                byte j = GPIOrderManager.HardwareStatus.HARDWARE_NOT_PRESENT.value;
                boolean bit0Set = gpioState.bit0Set;
                boolean bit1Set = gpioState.bit1Set;
                boolean bit2Set = gpioState.bit2Set;
                boolean bit3Set = gpioState.bit3Set;
                DevicePresenter hardwarePresenter = (DevicePresenter) target;
                ((DeviceSettingsActivity) hardwarePresenter.activity).showHardwareInfo(j, bit0Set, bit1Set, bit2Set, bit3Set);
                break;
            case 3:
                Context movementActivity = (MovementConfigActivity) target;
                ConnectingDialogFragment value = (ConnectingDialogFragment) argument;
                int movementDefault = MovementConfigActivity.NO_REQUEST;
                // Dismisses the connecting dialog only when it is showing, so a dialog already
                // closed is not dismissed a second time. The failure toast is shown in both cases.
                if (value.isDialogShowing()) {
                    value.dismiss();
                }
                Toast.makeText(movementActivity, movementActivity.getString(R.string.failed_to_connect), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                DeviceLinker linker = (DeviceLinker) target;
                String bluetoothId = ((BeaconDevice) (Device) argument).getBluetoothId();
                ScanDeviceActivity context = (ScanDeviceActivity) linker.view;
                // The beacon's bluetooth id is upper-cased and appended after " ID: ", so an id
                // "ab12" is shown as "ID: AB12". A long toast centred on screen gives the user
                // time to read it.
                Toast toast = Toast.makeText(context, context.getString(R.string.device_is_already_added_in_other_location) + " ID: " + bluetoothId.toUpperCase(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Returns the scan screen to its listening state so scanning can go on after the
                // rejected device.
                context.showListening();
                break;
            case 5:
                String uid2 = (String) argument;
                GeofenceCallbackHolder geofenceCallbackHolder = (GeofenceCallbackHolder) target;
                GeofenceCallback geofenceCallback = geofenceCallbackHolder.callback;
                // The holder used from here on is the owner of the target's callback, not the
                // target itself. Both the application context and the follow-up task come from
                // that owner.
                GeofenceCallbackHolder geofenceCallbackHolder2 = (GeofenceCallbackHolder) geofenceCallback.owner;
                // Marks one zone as entered by wrapping the uid in a one-element list, then posts
                // BackgroundTask code 10 to the main thread with the same uid.
                GeofenceManager.getInstance(geofenceCallbackHolder2.activity.getApplicationContext()).enterZonesByUids(Collections.singletonList(uid2));
                new Handler(Looper.getMainLooper()).post( new BackgroundTask(10, geofenceCallbackHolder2, uid2));
                break;
            case 6:
                TriggerReason manualReason = TriggerReason.MANUAL;
                // Exits the single zone named by the uid argument with reason MANUAL and the flag
                // true. Case 7 does the same through a different adapter's context.
                GeofenceManager.getInstance(((DeviceAdapter) target).context).exitZonesByUids(Collections.singletonList((String) argument), manualReason, true);
                break;
            case 7:
                TriggerReason manualReason2 = TriggerReason.MANUAL;
                GeofenceManager.getInstance(((GarageDoorTestAdapter) target).context).exitZonesByUids(Collections.singletonList((String) argument), manualReason2, true);
                break;
            case 8:
                BeaconDevice device2 = (Device) argument;
                DeviceController deviceController = (DeviceController) target;
                DeviceView activity2 = deviceController.activity;
                try {
                    Context activity3 = (Context) activity2;
                    String uid3 = device2.uid;
                    // Fetches the device's card packet list. It is then stamped with the current
                    // local time as "yyyy-MM-dd HH:mm:ss", a 19-character string, before it is
                    // saved, so the stored copy records when it was read.
                    PacketQueryResult nfcList = DeviceManager.getInstance(activity3).getNfcList(uid3);
                    nfcList.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    DatabaseManager.getInstance((Context) activity2).saveCardPackets(nfcList);
                    // Hands the device and the saved list to ActionTask code 2 on the main thread.
                    // Both catches below only print the error and post nothing.
                    new Handler(Looper.getMainLooper()).post( new ActionTask(deviceController, device2, nfcList, 2));
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                LocationMainPresenter locationPresenter = (LocationMainPresenter) target;
                CardInfo cardInfo = (CardInfo) argument;
                ((LocationMainActivity) locationPresenter.view).showCardNotConfigured(cardInfo);
                break;
            case 10:
                LocationMainPresenter locationPresenter2 = (LocationMainPresenter) target;
                ((LocationMainActivity) locationPresenter2.view).showInvitationReceived((Invitation) argument);
                break;
            case 11:
                LocationSession session = (LocationSession) target;
                PaymentMethodCreateParams paymentParams = (PaymentMethodCreateParams) argument;
                Marker marker = session.context;
                try {
                    // Creates a setup intent for the session's location and keeps the result on
                    // the session. Its secondary value is used below as the client secret for
                    // confirming the intent.
                    session.apiClient = session.cache.createSetupIntent((Context) marker, session.locationUid);
                    session.stripe = new Stripe((Context) marker, ((Context) marker).getString(R.string.stripe_publishable_key));
                    ConfirmSetupIntentParams setupParams = ConfirmSetupIntentParams.create(paymentParams, (String) session.apiClient.secondary);
                    // Confirms the setup intent with the payment-method parameters, using the
                    // session's context as the hosting activity.
                    session.stripe.confirmSetupIntent((ComponentActivity) marker, setupParams);
                }
                catch (PaymentsManager.MaxPaymentMethodsReachedException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new PaymentMethodRefreshRunnable(marker, 1));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Any other failure, including errors from the Stripe calls, posts
                    // PaymentMethodUpdateRunnable code 1 to the main thread.
                    handler.post(new PaymentMethodUpdateRunnable(marker, 1));
                }
                break;
            case 12:
                RoomCustomizationPresenter roomPresenter = (RoomCustomizationPresenter) target;
                RoomSettingsActivity roomActivity = (RoomSettingsActivity) roomPresenter.activity;
                // Stops and hides the progress bar before showing the loaded bitmap, so the
                // spinner does not stay over the image.
                roomActivity.progressBar.setIndeterminate(false);
                roomActivity.progressBar.setVisibility(android.view.View.GONE);
                roomActivity.backgroundImage.setImageBitmap((Bitmap) argument);
                break;
            case 13:
                // The protect menu's presenter (app.protect.LocationTaskHolder) whose screen shows the log.
                LocationTaskHolder receiver = (LocationTaskHolder) target;
                PushNotification notification = (PushNotification) argument;
                LogEntry logEntry = notification.log;
                // Assumes the log list's adapter is a ProtectLogAdapter. The new entry is appended
                // at the end, and the whole list is redrawn with notifyDataSetChanged.
                ProtectLogAdapter logAdapter = (ProtectLogAdapter) receiver.activity.recyclerView.getAdapter();
                logAdapter.entries.add(logEntry);
                logAdapter.notifyDataSetChanged();
                break;
            case 14:
                CalendarAdapterTask calendarTask = (CalendarAdapterTask) target;
                Reservation reservation = (Reservation) argument;
                ReservationsCalendarActivity calendarActivity = (ReservationsCalendarActivity) calendarTask.activity;
                // The adapter may not be set yet. In that case the cancelled reservation is simply
                // not reflected in any list.
                if (calendarActivity.listView.getAdapter() != null) {
                    ReservationBlocksAdapter blocksAdapter = (ReservationBlocksAdapter) calendarActivity.listView.getAdapter();
                    // List.remove(Object) drops only the first slot equal to the reservation and
                    // changes nothing if there is no match. The blocks are then rebuilt from room,
                    // calendar and the remaining slots, so the display follows the slot list.
                    blocksAdapter.slots.remove(reservation);
                    blocksAdapter.hasPending = false;
                    blocksAdapter.blocks = blocksAdapter.buildBlocks(blocksAdapter.room, blocksAdapter.calendar, blocksAdapter.slots);
                    blocksAdapter.notifyDataSetChanged();
                }
                break;
            case 15:
                EverouService service = (EverouService) target;
                JobParameters jobParameters = (JobParameters) argument;
                int serviceDefault = EverouService.DEFAULT_ID;
                CursorUser storedUser = User.loadCurrentUser(service);
                // With no stored user there is nothing to refresh, so the job ends at once.
                // Passing false to jobFinished asks the scheduler not to reschedule it.
                if (storedUser == null) {
                    service.jobFinished(jobParameters, false);
                    return;
                }
                User.saveBeaconReset(service);
                Context applicationContext = service.getApplicationContext();
                // Looks up the large device widgets. The update broadcast is sent only when at
                // least one exists, and it carries their ids under the provider's extra key.
                int[] appWidgetIds = AppWidgetManager.getInstance(applicationContext).getAppWidgetIds(new ComponentName(applicationContext, DeviceWidgetLargeProvider.class));
                if (appWidgetIds.length > 0) {
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    updateIntent.putExtra("device_widget_large_provider_ids", appWidgetIds);
                    applicationContext.sendBroadcast(updateIntent);
                }
                // A session refresh is only considered when MainApplication.counter is zero.
                // Otherwise the job goes straight to starting geofencing.
                if (MainApplication.counter == 0) {
                    Calendar lastLogin = Calendar.getInstance();
                    lastLogin.setTimeInMillis(storedUser.lastLogin);
                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date());
                    // Refresh the session when the last login is more than a day old
                    if (now.getTimeInMillis() - lastLogin.getTimeInMillis() > TimeUnit.DAYS.toMillis(1L)) {
                        try {
                            User refreshedUser = UserSessionManager.getInstance(service).refreshSession(storedUser);
                            // Starts with zero permits, so acquire() blocks this thread until
                            // something calls release() on this semaphore. The semaphore is handed
                            // to insertUserAsync so the wait is tied to that insert.
                            Semaphore semaphore = new Semaphore(0, true);
                            refreshedUser.insertUserAsync(service, semaphore);
                            semaphore.acquire();
                        }
                        catch (UserManager.UnknownErrorException | InterruptedException e) {
                            // Unknown server errors and interruption are only logged, and the job
                            // then goes on to start geofencing and finish normally.
                            e.printStackTrace();
                        }
                        catch (UserManager.InvalidApiKeyException e) {
                            e.printStackTrace();
                            // An invalid API key ends the job without starting geofencing, and it
                            // is not rescheduled.
                            service.jobFinished(jobParameters, false);
                            return;
                        }
                    }
                }
                // Geofencing starts only after the widget update and any session refresh. The job
                // is then reported finished without rescheduling.
                GeofenceManager.getInstance(service.getApplicationContext()).start();
                service.jobFinished(jobParameters, false);
                break;
            case 16:
                UserAccountManager accountManager = (UserAccountManager) target;
                Context signOutContext = (Context) argument;
                // Signs out and deletes the local user before navigating, so the main activity
                // opens with no stored account.
                UserAccountManager.signOutGoogle(signOutContext);
                UserAccountManager.deleteLocalUser(signOutContext);
                ((LocationNavigator) accountManager.callback).openMainActivity();
                break;
            case 17:
                UserHolder userHolder = (UserHolder) target;
                String lastName = (String) argument;
                Callback callback1 = userHolder.context;
                String previousLastName = userHolder.user.lastName;
                try {
                    User user = userHolder.user;
                    // The new last name is written into the held user object itself, which is why
                    // the catch below has to put the saved previous value back.
                    user.lastName = lastName;
                    // The profile returned by the server replaces the local copy before it is
                    // stored, so local data matches the server; on error the last name is set
                    // back and an error is shown.
                    userHolder.user = UserSessionManager.getInstance((Context) callback1).updateProfile(user);
                    userHolder.user.insertUser((Context) callback1);
                } catch (UserManager.UnknownErrorException e) {
                    e.printStackTrace();
                    userHolder.user.lastName = previousLastName;
                    // The error toast is posted to the main looper because Toast must be shown
                    // from a thread with a looper.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText((Context) callback1, R.string.unknown_error, Toast.LENGTH_SHORT).show());
                }
                break;
            case 18:
                FriendsHost friendsHost = (FriendsHost) target;
                ArrayList list = (ArrayList) argument;
                // Reads the share-position setting at the moment of the call and passes it with
                // the friends list, so the screen shows both together.
                boolean btnSharePosition = friendsHost.settings.sharePositionEnabled;
                ((UserFriendsActivity) friendsHost.host).showFriends(list, btnSharePosition);
                break;
            case 19:
                Context context1 = (Context) argument;
                ImageView imageView = (ImageView) target;
                // Replaces the image view's drawable with the background_video drawable, loaded
                // through the given context.
                imageView.setImageDrawable(context1.getDrawable(R.drawable.background_video));
                break;
            case 20:
                BroadcastHelper broadcastHelper = (BroadcastHelper) argument;
                BleScanner bleScanner = (BleScanner) target;
                // Scanning is marked inactive before either result is broadcast, so listeners see
                // the scan as finished.
                bleScanner.setScanActive(false);
                // Scan mode 1 reports an update with result 0. Any other mode reports that no
                // device was found.
                if (bleScanner.scanMode == 1) {
                    Intent scanUpdate = new Intent("ZalnovelBluetoothScan.Update");
                    scanUpdate.putExtra("result", 0);
                    broadcastHelper.send(scanUpdate);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND");
                    broadcastHelper.send(intent);
                }
                break;
            case 21:
                Object lock = GeofenceManager.INSTANCE_LOCK;
                List<Location> locations = (List<Location>) argument;
                GeofenceManager geofenceManager = (GeofenceManager) target;
                ArrayList zone = new ArrayList<>();
                Iterator<Location> it = locations.iterator();
                // Wraps each location in an ActiveGeofenceRecord, keeping the list's order. An
                // empty list leads to saveAll being called with an empty list.
                while (it.hasNext()) {
                    zone.add(new ActiveGeofenceRecord(it.next()));
                }
                // Saves all records in one call through the geofence manager's context, with the
                // flag false.
                DatabaseManager.getInstance(geofenceManager.context).saveAll(zone, false);
                break;
            default:
                int value3 = SettingsToggle.DEFAULT_VALUE;
                boolean isToggled = true;
                SettingsToggle toggle = (SettingsToggle) target;
                BroadcastHelper broadcastHelper2 = (BroadcastHelper) argument;
                // Sets the toggle on and applies state 1. It then broadcasts a change-verified
                // intent carrying the device uid and change 0.
                toggle.setState(isToggled);
                toggle.applyState(1);
                Intent intent0 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                intent0.putExtra("uid", toggle.device.uid);
                intent0.putExtra("change", 0);
                broadcastHelper2.send(intent0);
                break;
        }
    }
}
