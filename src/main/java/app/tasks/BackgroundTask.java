/*
 * Runs one of many small jobs from a single Runnable. taskType picks a branch, and target and
 * payload carry that branch's inputs as plain Objects that the branch casts to the types it
 * expects. Some branches call device, location, card, invitation or user managers, then report
 * back by posting follow-up runnables to the main looper. Other branches only touch views, so
 * whoever posts them must run them on the main thread. Type 14 chains into type 15 by posting a
 * new BackgroundTask with the filtered list. All three fields are final, and any type outside 0–25
 * falls through to the bitmap display.
 */
package app.tasks;

import account.Callback;
import account.PairResponseListener;
import account.AvatarErrorListener;
import account.ContextHolder;
import account.ImageUploadRequest;
import account.PairJsonResult;
import account.UserHolder;
import account.LocationNavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.compose.ui.platform.StringHelpers;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity;
import com.sylemex.zalnovel.invitations.InvitationListActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionsListActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.CardManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.InvitationGroupManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.stream.ZalnovelVideoDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.data.LocationBillingData;
import app.data.User;
import app.data.UserInvitation;

import app.callbacks.ConnectionTarget;
import app.callbacks.DeviceSettingsTask2;
import app.callbacks.DeviceSettingsRunnable;
import app.callbacks.SettingsActionRunnable;
import app.callbacks.SettingsActionRunnable2;
import app.callbacks.DevicePresenter;
import app.callbacks.DeviceSettingsTask3;
import app.callbacks.DeviceSettingsRunnable3;
import app.callbacks.DeviceInfoPresenter;
import app.callbacks.DeviceLinker;

import app.zalnovel.tasks.DispatchTask;

import app.location.Marker;
import app.location.LocationSession;
import app.location.LocationUpdater;

import app.tasks2.RunnableTask;

import app.clockin.TaskRunnable;
import app.bluetooth.RegexPredicate;
import app.devices.DeviceAdapter;
import app.devices.GarageDoorTestAdapter;
import app.devices.DeviceController;
import app.devices.GeofenceCallbackHolder;
import app.devices.GeofenceListAdapter;
import app.invitation.ui.InvitationGroupPresenter;
import app.invitations.InvitationListPresenter;
import subscriptions.SubscriptionsTaskHolder;
import device.ui.ConnectingDialogFragment;
import geofence.GeofenceManager;
import geofence.TriggerReason;
import app.tasks3.InvitationsLoadTask;

import org.json.JSONException;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the switch branch in run(). Values 0 through 25 have their own branches, and every
     * other value shows a bitmap.
     */
    public final int taskType;
    /**
     * Receiver of the branch's work, such as a presenter, activity, adapter or view. Each branch
     * casts it to its own type, so a target that does not match taskType throws ClassCastException
     * when the task runs.
     */
    public final Object target;
    /**
     * Input for the branch, such as a context, intent, string, bitmap, list or device. It is cast
     * the same way as target, so it must match taskType as well.
     */
    public final Object payload;

    /**
     * General constructor used for every type. The two-argument constructor at the end covers type
     * 25 only.
     */
    public BackgroundTask(int taskType, Object target, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Each case reads target and payload for its own use. Results leave only through side
        // effects on those objects and through runnables posted to the main looper.
        switch (this.taskType) {
            case 0:
                // Profile Installer task, delayed by a random jitter
                Context context = (Context) this.payload;

                // From API 28 the handler is asynchronous, so its messages are not held behind
                // synchronization barriers. Older versions fall back to a plain main-looper
                // handler.
                Handler installHandler = Build.VERSION.SDK_INT >= 28
                        ? Handler.createAsync(Looper.getMainLooper())
                        : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the jitter is 0 to 999 ms and RunnableTask code 1
                // runs 5000 to 5999 ms later; a draw of 420 gives 5420 ms.
                int jitter = new Random().nextInt(Math.max(1000, 1));
                installHandler.postDelayed(new RunnableTask(1, context), jitter + 5000);
                break;

            case 1:
                // Always fails with a NullPointerException
                Collections.emptyList();
                throw null;

            case 2:
                // Start decoding only when a network connection is available
                DeviceInfoPresenter presenter2 = (DeviceInfoPresenter) this.target;
                ZalnovelVideoDecoder decoder = (ZalnovelVideoDecoder) this.payload;

                // Connectivity is read through the presenter's activity. A missing service or no
                // active network counts as offline.
                ConnectivityManager connectivityManager = (ConnectivityManager) presenter2.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                // Both isConnected and isAvailable must hold; a network that is still connecting
                // or is unavailable takes the offline path.
                boolean isConnected = activeNetworkInfo != null &&
                     activeNetworkInfo.isConnected() &&
                     activeNetworkInfo.isAvailable();

                // When offline, the host activity's adapter selection is cleared and no decoding
                // starts.
                if (!isConnected) {
                    ((DeviceInfoActivity) presenter2.host).clearAdapterSelection();
                } else {
                    // registered is set before the worker thread is started, so it is already in
                    // place when the decoder work begins.
                    presenter2.registered = true;
                    // The decoder work runs on a new thread rather than on the thread running this
                    // task.
                    new Thread(new DispatchTask(3, presenter2, decoder)).start();
                }
                break;

            case 3:
                // Device replacement task
                DevicePresenter presenter = (DevicePresenter) this.target;
                Intent replacementIntent = (Intent) this.payload;
                // The new device comes from the intent's "device" extra, and only its uid is used
                // below.
                BeaconDevice newDevice = (Device) replacementIntent.getParcelableExtra("device");
                ConnectionTarget settingsView = presenter.activity;
                DeviceManager deviceManager = DeviceManager.getInstance((Context) settingsView);

                try {
                    // The server-side swap comes first. If it throws, none of the later steps run,
                    // and the old device stays linked and cached.
                    deviceManager.replaceDevice(presenter.device.uid, newDevice.uid);
                    try {
                        // A failed factory reset is only logged, so unlinking and cache removal
                        // still go ahead.
                        presenter.device.resetFactory((Context) settingsView);
                    } catch (FailureDeviceActionException e) {
                        e.printStackTrace();
                    }
                    // The old uid is unlinked and dropped from the local cache before the
                    // replacement is built. By the time the replacement is cached, the old entry
                    // is already gone.
                    deviceManager.unlinkDevice(presenter.device.uid);
                    presenter.device.deleteFromCache((Context) settingsView);

                    String newUid = newDevice.uid;
                    Device oldDevice = presenter.device;
                    // The copy takes the new uid but keeps the old device's description, remote,
                    // notes and access level. It also keeps the four walk and vehicle entry and
                    // exit flags and the barrier flag.
                    app.device.UnsupportedDevice copied = new app.device.UnsupportedDevice();
                    copied.uid = newUid;
                    copied.desc = oldDevice.desc;
                    copied.remote = oldDevice.remote;
                    copied.installationNotes = oldDevice.installationNotes;
                    copied.accessLevel = oldDevice.accessLevel;
                    copied.accessEntryWalk = oldDevice.accessEntryWalk;
                    copied.accessExitWalk = oldDevice.accessExitWalk;
                    copied.accessEntryVehicle = oldDevice.accessEntryVehicle;
                    copied.accessExitVehicle = oldDevice.accessExitVehicle;
                    copied.isBarrier = oldDevice.isBarrier;
                    // device/update sends only the fields set above (the others stay null).
                    Device replacement = deviceManager.updateDevice(copied);
                    // The device returned by the server is what gets cached and handed to the info
                    // screen, not the local copy.
                    replacement.cache((Context) settingsView);

                    // Code 1 is posted to the main looper, while startActivity, setResult and
                    // finish below are called directly from this thread.
                    new Handler(Looper.getMainLooper()).post(
                        new DeviceSettingsRunnable3(settingsView, 1)
                    );
                    // The info screen opens on the replacement, and the settings screen closes
                    // with result 91.
                    Intent infoIntent = new Intent((Context) settingsView, DeviceInfoActivity.class);
                    infoIntent.putExtra("device", replacement);
                    ((ZalnovelActivity) settingsView).startActivity(infoIntent);
                    ((ZalnovelActivity) settingsView).setResult(91);
                    ((ZalnovelActivity) settingsView).finish();
                } catch (DeviceManager.InvalidDeviceTypeException e) {
                    e.printStackTrace();
                    // An invalid device type posts code 2 and leaves the settings screen open.
                    new Handler(Looper.getMainLooper()).post(
                        new SettingsActionRunnable(settingsView, 2)
                    );
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // A device that no longer exists posts code 3 and then closes the screen with
                    // result 91. This is the same result code as a successful replacement.
                    new Handler(Looper.getMainLooper()).post(
                        new SettingsActionRunnable2(settingsView, 3)
                    );
                    Activity hostActivity = (ZalnovelActivity) settingsView;
                    hostActivity.setResult(91);
                    hostActivity.finish();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    // Unknown errors, a remote enabled without a hub, and a missing room are only
                    // logged; the screen gets no message.
                    e.printStackTrace();
                } catch (DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                } catch (LocationManager.RoomNotExistsException e) {
                    e.printStackTrace();
                }
                break;

            case 4:
                // Device description update
                DevicePresenter devicePresenter = (DevicePresenter) this.target;
                String description = (String) this.payload;

                Device updatedDevice;
                try {
                    // Hubs (isBrain) and ordinary devices are renamed through different callbacks,
                    // but both return the updated device.
                    if (devicePresenter.device.isBrain()) {
                        updatedDevice = devicePresenter.callbacks.setHubDescription(
                            (ZalnovelActivity) devicePresenter.activity,
                            devicePresenter.device.uid,
                            description
                        );
                    } else {
                        updatedDevice = devicePresenter.callbacks.setDeviceDescription(
                            (ZalnovelActivity) devicePresenter.activity,
                            devicePresenter.device.uid,
                            description
                        );
                    }

                    // The returned device is saved locally before the presenter is given it, so
                    // the database and the screen hold the same data.
                    DatabaseManager.getInstance((Context) devicePresenter.activity)
                        .saveDevice(updatedDevice);
                    devicePresenter.setDevice(updatedDevice);

                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // On these errors the presenter is set back to its current device, so it keeps
                    // showing the stored description.
                    devicePresenter.setDevice(devicePresenter.device);

                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // A device the server no longer knows has its local data deleted instead.
                    devicePresenter.deleteDeviceData();

                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // An unknown error posts code 10 to the main looper and then restores the
                    // current device.
                    new Handler(Looper.getMainLooper()).post(
                        new DeviceSettingsTask3(devicePresenter.activity, 10)
                    );
                    devicePresenter.setDevice(devicePresenter.device);
                }
                break;

            case 5:
                // Watchdog configuration
                DevicePresenter devicePresenter2 = (DevicePresenter) this.target;
                GPIOrderManager.SecurityMode securityMode = (GPIOrderManager.SecurityMode) this.payload;

                try {
                    // Any exception from the watchdog call, checked or not, posts code 14. Only a
                    // call that returns normally posts code 17.
                    devicePresenter2.callbacks.setWatchdogConfiguration(
                        (Context) devicePresenter2.activity,
                        devicePresenter2.device,
                        securityMode
                    );
                    new Handler(Looper.getMainLooper()).post(
                        new DeviceSettingsTask2(devicePresenter2.activity, 17)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(
                        new DeviceSettingsRunnable(devicePresenter2.activity, 14)
                    );
                }
                break;

            case 6:
                // Hardware status display
                DevicePresenter devicePresenter3 = (DevicePresenter) this.target;
                GPIOrderManager.HardwareFlags hardwareFlags = (GPIOrderManager.HardwareFlags) this.payload;

                // The status passed is always MORE_HARDWARE_THAN_EXPECTED; only the four flags
                // taken from the payload vary.
                byte statusCode = GPIOrderManager.HardwareStatus.MORE_HARDWARE_THAN_EXPECTED.value;
                ((DeviceSettingsActivity) devicePresenter3.activity).showHardwareInfo(
                    statusCode,
                    hardwareFlags.bit0Set,
                    hardwareFlags.bit1Set,
                    hardwareFlags.bit2Set,
                    hardwareFlags.bit3Set
                );
                break;

            case 7:
                // Connection error
                DevicePresenter devicePresenter4 = (DevicePresenter) this.target;
                Context context2 = (Context) this.payload;

                ((DeviceSettingsActivity) devicePresenter4.activity).hideLoading();
                // The toast uses the payload context. The presenter's activity only has its
                // loading view hidden.
                Toast.makeText(context2, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                break;

            case 8:
                // No access to the scanned device
                DeviceLinker deviceLinker = (DeviceLinker) this.target;
                BeaconDevice accessDevice = (Device) this.payload;

                // The localized text is followed by the device's Bluetooth ID in upper case, for
                // example " ID: A1B2C3".
                String message =
                    ((ScanDeviceActivity) deviceLinker.view).getString(R.string.error_no_access_to_device) +
                    " ID: " + accessDevice.getBluetoothId().toUpperCase();

                Toast customToast = Toast.makeText((Context) deviceLinker.view, message, Toast.LENGTH_LONG);
                // The toast is centred with zero offsets and lasts LENGTH_LONG.
                customToast.setGravity(android.view.Gravity.CENTER, 0, 0);
                customToast.show();
                break;

            case 9:
                // Forward the text to the dialog
                ConnectingDialogFragment dialogFragment = (ConnectingDialogFragment) this.target;
                String device_qr_code = (String) this.payload;

                int defaultCode = ZalnovelDeviceOTA.DEFAULT_CODE;
                // The payload string is shown unchanged as the dialog's message.
                dialogFragment.updateMessage(device_qr_code);
                break;

            case 10:
                // Mark the matching geofence item as entered
                GeofenceCallbackHolder geofenceCallbackHolder = (GeofenceCallbackHolder) this.target;
                String geofenceId = (String) this.payload;

                // The adapter is read from the activity's RecyclerView and must be a
                // GeofenceListAdapter.
                GeofenceListAdapter adapter = (GeofenceListAdapter) geofenceCallbackHolder.activity.recyclerView.getAdapter();
                // Items are scanned linearly by geofenceId. Only the first match is marked inside
                // and the list is refreshed before run() returns. With no match, nothing changes
                // and no refresh happens.
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (geofenceId.equals(((GeofenceListAdapter.GeofenceItem) adapter.items.get(i)).geofenceId)) {
                        ((GeofenceListAdapter.GeofenceItem) adapter.items.get(i)).inside = true;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                break;

            case 11:
                // Manual device trigger (first adapter)
                DeviceAdapter deviceAdapter = (DeviceAdapter) this.target;
                String deviceUid = (String) this.payload;

                // The single uid is wrapped in an immutable one-item list because the geofence
                // manager takes uids as a list.
                List<String> deviceUids = Collections.singletonList(deviceUid);
                GeofenceManager.getInstance(deviceAdapter.context).enterZonesByUids(deviceUids);
                break;

            case 12:
                // Manual device trigger (second adapter)
                GarageDoorTestAdapter deviceAdapter2 = (GarageDoorTestAdapter) this.target;
                String deviceUid2 = (String) this.payload;

                // Same as type 11, except that the context comes from the garage door test
                // adapter.
                List<String> deviceUids2 = Collections.singletonList(deviceUid2);
                GeofenceManager.getInstance(deviceAdapter2.context).enterZonesByUids(deviceUids2);
                break;

            case 13:
                // NFC device link
                DeviceController deviceController = (DeviceController) this.target;
                BeaconDevice confirmedDevice = (Device) this.payload;

                // Only the confirmed device's uid is passed on; the second argument is null.
                String confirmedUid = confirmedDevice.uid;
                ((NFCDeviceUpdateActivity) deviceController.host).startUpdate(confirmedUid, null);
                break;

            case 14:
                // Filter invitations by name
                InvitationListPresenter invitationListPresenter = (InvitationListPresenter) this.target;
                String searchFilter = (String) this.payload;

                // With no loaded groups nothing is posted, so the list on screen stays as it was.
                if (invitationListPresenter.groups == null) {
                    return;
                }

                List<UserInvitation> filteredItems = invitationListPresenter.groups;
                // A null filter passes the whole groups list through unfiltered.
                if (searchFilter != null) {
                    // The lowercased filter is quoted so characters such as '.' or '*' match
                    // literally, then wrapped in '.*' for a contains match. For example, "Ab.c"
                    // becomes .*\Qab.c\E.*
                    String regexPattern = ".*" + Pattern.quote(searchFilter.toLowerCase()) + ".*";

                    // Streams need API 24. Older versions test each invitation's name with
                    // String.matches against the same pattern string.
                    if (Build.VERSION.SDK_INT >= 24) {
                        filteredItems = (List<UserInvitation>) invitationListPresenter.groups
                            .stream()
                            .filter(new RegexPredicate(regexPattern))
                            .collect(Collectors.toList());
                    } else {
                        filteredItems = new ArrayList();
                        for (UserInvitation invitation : invitationListPresenter.groups) {
                            if (invitation.name.matches(regexPattern)) {
                                filteredItems.add(invitation);
                            }
                        }
                    }
                }

                // The result goes to type 15 on the main looper with the same presenter, because
                // showItems touches the view.
                new Handler(Looper.getMainLooper()).post(
                    new BackgroundTask(15, invitationListPresenter, filteredItems)
                );
                break;

            case 15:
                // Update invitation list UI
                InvitationListPresenter presenter5 = (InvitationListPresenter) this.target;
                List<UserInvitation> items = (List<UserInvitation>) this.payload;

                ((InvitationListActivity) presenter5.host).showItems(items);
                break;

            case 16:
                // Invitation association
                InvitationGroupPresenter groupPresenter = (InvitationGroupPresenter) this.target;
                UserInvitation invitation = (UserInvitation) this.payload;

                try {
                    // The association uses the application context. Success posts RunnableTask
                    // code 13, and each kind of failure posts its own reaction to the main looper.
                    groupPresenter.associator.associate(
                        ((ZalnovelActivity) groupPresenter.activity).getApplicationContext(),
                        groupPresenter.card,
                        invitation
                    );
                    new Handler(Looper.getMainLooper()).post(
                        new RunnableTask(13, groupPresenter.activity)
                    );
                } catch (LocationManager.RoomNotExistsException e) {
                    e.printStackTrace();
                    // A missing room posts InvitationsLoadTask code 12.
                    new Handler(Looper.getMainLooper()).post(
                        new InvitationsLoadTask(12, groupPresenter.activity)
                    );
                } catch (CardManager.CardNotExistsException e) {
                    e.printStackTrace();
                    // The toasts are wrapped in lambdas and posted, so they are shown on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(
                        () -> Toast.makeText((Context) groupPresenter.activity, R.string.error_590_invalid_card, Toast.LENGTH_SHORT).show()
                    );
                } catch (InvitationGroupManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(
                        () -> Toast.makeText((Context) groupPresenter.activity, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    );
                }
                break;

            case 17:
                // Manual location trigger
                LocationSettingsActivity locationActivity = (LocationSettingsActivity) this.target;
                Location location = (Location) this.payload;

                int visible = LocationSettingsActivity.VISIBLE;
                List<Location> locations = Collections.singletonList(location);
                // The location is wrapped in a one-item list and entered with reason MANUAL.
                GeofenceManager.getInstance(locationActivity).enterZones(locations, TriggerReason.MANUAL);
                break;

            case 18:
                // Logo loading
                LocationUpdater logoLoader = (LocationUpdater) this.target;
                Bitmap logoBitmap = (Bitmap) this.payload;

                ((LocationSettingsActivity) logoLoader.callback).logoImage.setImageBitmap(logoBitmap);
                break;

            case 19:
                fetchLocation();
                break;

            case 20:
                // Subscriptions list update
                ArrayList subscriptions = (ArrayList) this.payload;
                SubscriptionsTaskHolder taskHolder = (SubscriptionsTaskHolder) this.target;

                taskHolder.activity.showSubscriptions(subscriptions);
                break;

            case 21:
                // New user location ready
                NewUserLandingActivity landingActivity = (NewUserLandingActivity) this.target;
                Location userLocation = (Location) this.payload;

                // Unlike type 22, no arguments bundle is passed when the location is opened.
                landingActivity.presenter.saveAndOpenLocation(userLocation, null);
                break;

            case 22:
                createLocation();
                break;

            case 23:
                uploadAvatar();
                break;

            case 24:
                saveLocation();
                break;

            case 25:
                // Show error toast
                PushNotification notification = (PushNotification) this.target;
                Context context3 = (Context) this.payload;

                // The message is formatted with the description of the notification's device.
                Toast.makeText(
                    context3,
                    context3.getString(R.string.error_582_already_inside_barriers, notification.device.desc),
                    Toast.LENGTH_SHORT
                ).show();
                break;

            default:
                // Default: show bitmap
                showBitmap();
                break;
        }
    }

    /**
     * Saves the billing details typed in the payment method screen (payload, a
     * LocationBillingData) for the session's location (target, a LocationSession); the details
     * the server returns are stored before the success task is posted.
     */
    private void fetchLocation() {
        LocationSession locationSession = (LocationSession) this.target;
        LocationBillingData callbackHolder = (LocationBillingData) this.payload;
        // marker is the session's context. It serves both as the Context for the billing call and
        // as the target of the posted tasks.
        Marker marker = locationSession.context;

        try {
            String locationUid = locationSession.locationUid;

            // settings is replaced only if the update returns; after an exception it keeps its old
            // value.
            locationSession.settings = locationSession.cache.updateBillingInfo((Context) marker, locationUid, callbackHolder);
            new Handler(Looper.getMainLooper()).post(
                new TaskRunnable(15, marker)
            );
        } catch (LocationManager.UnknownErrorException e) {
            e.printStackTrace();
            // An unknown error shows the payment screen's error on the main thread, so marker must
            // be that activity.
            new Handler(Looper.getMainLooper()).post(
                () -> ((com.sylemex.zalnovel.location.PaymentMethodManageActivity) marker).showError()
            );
        } catch (LocationManager.LocationNotExistException e) {
            // A missing location is only logged, and no follow-up task is posted.
            e.printStackTrace();
        }
    }

    /**
     * Creates a location named by the payload through LocationManager and opens it with a
     * "created" flag. A name clash and other failures post different main-thread tasks.
     */
    private void createLocation() {
        LocationNavigator navigator = (LocationNavigator) this.target;
        String locationName = (String) this.payload;
        ContextHolder contextHolder = navigator.activity;

        try {
            LocationManager locationManager = LocationManager.getInstance((Context) contextHolder);
            Location createdLocation = locationManager.createLocation(locationName);

            // The bundle marks the opened location as newly created; the type 21 path passes null
            // instead.
            Bundle args = new Bundle();
            args.putBoolean("created", true);
            // saveAndOpenLocation runs on this thread directly after creation, not through a
            // posted task.
            navigator.saveAndOpenLocation(createdLocation, args);

        } catch (LocationManager.DuplicateLocationNameException e) {
            e.printStackTrace();
            // A duplicate name posts RunnableTask code 28.
            new Handler(Looper.getMainLooper()).post(
                new RunnableTask(28, contextHolder)
            );
        } catch (JSONException | LocationManager.UnknownErrorException e) {
            e.printStackTrace();
            // JSON errors and unknown errors share InvitationsLoadTask code 25.
            new Handler(Looper.getMainLooper()).post(
                new InvitationsLoadTask(25, contextHolder)
            );
        }
    }

    /**
     * Uploads the payload bitmap as the user's avatar. It blocks the calling thread until the
     * response slot is filled or the wait is interrupted.
     */
    private void uploadAvatar() {
        UserHolder userHolder = (UserHolder) this.target;
        Bitmap avatarBitmap = (Bitmap) this.payload;

        Context context = (Context) userHolder.context;

        // Create upload request; the listeners fill the single slot and notify on it
        Pair[] taskResponses = new Pair[1];
        // The endpoint is the api_url string resource with "/api/1.0/user/avatar" appended. The
        // success listener writes index 0 of taskResponses, and the error listener receives the
        // same array.
        ImageUploadRequest uploadRequest = new ImageUploadRequest(
            avatarBitmap,
            StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(), "/api/1.0/user/avatar"),
            new PairResponseListener(taskResponses, 0),
            new AvatarErrorListener(context, taskResponses),
            context
        );

        // The request is queued before the lock is taken; the filled slot, not the notification,
        // ends the wait below.
        ZalnovelAPP.instance.enqueue(uploadRequest);

        PairJsonResult result = null;
        synchronized (taskResponses) {
            try {
                // Looping on the slot covers a response that lands before wait is reached, and
                // also spurious wakeups.
                while (taskResponses[0] == null) {
                    taskResponses.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stores status -1 with no body. That fails the 200 check below and
                // leads to the failure task.
                taskResponses[0] = new Pair(-1, null);
            }

            // Only status 200 is parsed. Any other status, or a body that fails JSON parsing,
            // leaves result null.
            if ((Integer) taskResponses[0].first == 200) {
                try {
                    result = new PairJsonResult(taskResponses);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // On success the holder's user is replaced, result 101 is set on the activity, and
        // MultiTaskRunnable code 13 receives the holder and the bitmap.
        if (result != null) {
            userHolder.user = result;
            ((ZalnovelActivity) userHolder.context).setResult(101);
            new Handler(Looper.getMainLooper()).post(
                new androidx.lifecycle.MultiTaskRunnable(13, userHolder, avatarBitmap)
            );
        } else {
            // Any failure, including an interrupt, posts InvitationsLoadTask code 26.
            new Handler(Looper.getMainLooper()).post(
                new InvitationsLoadTask(26, userHolder.context)
            );
        }
    }

    /**
     * Makes the given location (its uid) the user's current location, sends the profile to the
     * server and stores the returned user locally; a failure is only logged.
     */
    private void saveLocation() {
        UserHolder userHolder = (UserHolder) this.target;
        String locationName = (String) this.payload;
        Callback callback = userHolder.context;

        try {
            // The held user is changed in place before the call, so the new location stays even
            // when the update fails.
            User user = userHolder.user;
            user.currentLocation = locationName;

            // The server's returned user replaces the held one and is then written to the local
            // store. If updateProfile throws, neither step happens.
            User updatedUser = UserSessionManager.getInstance((Context) callback).updateProfile(user);
            userHolder.user = updatedUser;

            updatedUser.insertUser((Context) callback);

        } catch (UserManager.UnknownErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the payload bitmap in the target ImageView; it touches the view, so it has to run on
     * the main thread.
     */
    private void showBitmap() {
        ImageView imageView = (ImageView) this.target;
        Bitmap bitmap = (Bitmap) this.payload;


        // Clear and update image view
        imageView.setImageBitmap(null);
        // The image is cleared and then set. The view is then redrawn, laid out again, and made
        // visible even if it was hidden or gone.
        imageView.setImageBitmap(bitmap);
        imageView.invalidate();
        imageView.requestLayout();
        imageView.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Shortcut for type 25: the notification becomes the target and the context the payload,
     * matching that branch's casts.
     */
    public BackgroundTask(Context context, PushNotification notification) {
        this.taskType = 25;
        this.payload = context;
        this.target = notification;
    }
}
