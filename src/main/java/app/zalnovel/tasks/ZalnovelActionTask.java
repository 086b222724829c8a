/*
 * Runs one of several deferred actions selected by an integer type, casting three untyped
 * arguments to the classes that type needs. The branches connect a beacon device over Bluetooth,
 * apply new access modes to a device and refresh its presenter, show a location picker, perform a
 * full logout, and mark a location from a push notification as protected. The logout branch is the
 * longest: it stops background work, ends the server and Google sessions, wipes the local database
 * under a shared semaphore, refreshes widgets, clears preferences and restarts the main activity.
 */
package app.zalnovel.tasks;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.utils.NotificationLocation;
import com.sylemex.zalnovel.utils.NotifiedLocation;
import com.sylemex.zalnovel.utils.ProtectedLocation;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.connections.MqttHelperService;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.UserSessionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import app.bluetooth.BluetoothApi;
import app.callbacks.DevicePresenter;
import app.callbacks.DeviceSettingsRunnable;
import app.callbacks.ConnectionTarget;
import app.data.AccessCode;
import app.location.LocationMainHost;
import app.location.ZalnovelRepository;
import app.location.SubscriptionLocationClickListener;
import signin.SignInClient;
import database.DatabaseHelper;
import database.MainApplication;
import geofence.GeofenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONException;

public final class ZalnovelActionTask implements Runnable {
    /**
     * Selects the branch in run; 0 to 4 have their own cases, and every other value takes the
     * default branch, which handles a push notification.
     */
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments are kept as given; run casts them according to type, so a wrong pairing fails with
     * a ClassCastException only when the task runs.
     */
    public ZalnovelActionTask(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Loop counter used only by the location-name loop in case 3.
        int index = 0;
        switch (this.type) {
            case 0:
                TaskHost taskHost = (TaskHost) this.first;
                Releasable releasable = (Releasable) this.second;
                TaskResult taskResult = (TaskResult) this.third;
                taskHost.getClass();
                releasable.release();
                Object value = taskResult.value;
                throw null;
            case 1:
                BluetoothManager bluetoothManager = (BluetoothManager) this.first;
                BeaconDevice beaconDevice = (BeaconDevice) this.second;
                BleCommandSession commandSession = (BleCommandSession) this.third;
                BluetoothApi bluetoothApi = bluetoothManager.service;
                // Connects to the beacon's address through the manager's service and context,
                // using the Bluetooth id of the command session.
                bluetoothApi.connectWithReconnect(bluetoothManager.context, beaconDevice.getAddress(), commandSession.bluetoothId, false);
                return;
            case 2:
                DevicePresenter devicePresenter = (DevicePresenter) this.first;
                Device.AccessMode accessMode = (Device.AccessMode) this.second;
                Device.AccessMode accessMode2 = (Device.AccessMode) this.third;
                ConnectionTarget deviceView = devicePresenter.activity;
                try {
                    // Sends both access modes for the presenter's current device uid; on success
                    // the returned device is saved locally and then handed to the presenter, so
                    // the database and the screen show the same device.
                    Device createDevice = devicePresenter.callbacks.setAccessExit((ZalnovelActivity) deviceView, devicePresenter.device.uid, accessMode, accessMode2);
                    DatabaseManager.getInstance((Context) deviceView).saveDevice(createDevice);
                    devicePresenter.setDevice(createDevice);
                    return;
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    devicePresenter.setDevice(devicePresenter.device);
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    devicePresenter.deleteDeviceData();
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // Posting to the main looper runs DeviceSettingsRunnable with type 7 on the UI
                    // thread, whatever thread this task runs on; the device is then set again
                    // unchanged.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(deviceView, 7));
                    devicePresenter.setDevice(devicePresenter.device);
                    return;
                }
            case 3:
                LocationMainPresenter locationPresenter = (LocationMainPresenter) this.first;
                List locationList = (List) this.second;
                AccessCode accessCode = (AccessCode) this.third;
                LocationMainActivity locationMainActivity = (LocationMainActivity) locationPresenter.view;
                // Builds one display name per location in list order, so dialog position i names
                // element i of locationList.
                String[] locationNames = new String[locationList.size()];
                while (index < locationNames.length) {
                    locationNames[index] = ((Location) locationList.get(index)).name;
                    index++;
                }
                String title = locationMainActivity.getString(R.string.select_location);
                SubscriptionLocationClickListener subscriptionLocationClickListener = new SubscriptionLocationClickListener(locationMainActivity, locationList, accessCode);
                AlertDialog.Builder builder = new AlertDialog.Builder(locationMainActivity);
                builder.setTitle(title);
                // No item starts checked (-1), and picking an item has no listener of its own; the
                // choice is acted on by the positive button's listener, which holds the list and
                // the access code.
                builder.setSingleChoiceItems(locationNames, -1, null);
                builder.setPositiveButton(R.string.select, subscriptionLocationClickListener);
                builder.show();
                return;
            case 4:
                LocationMainPresenter.LogoutReceiver logoutReceiver = (LocationMainPresenter.LogoutReceiver) this.first;
                Context receiverContext = (Context) this.second;
                Intent receivedIntent = (Intent) this.third;
                // Background cleanup below uses the application context, while the session logout,
                // Google sign-out, database wipe and widget refresh use the receiver's context.
                Context appContext = ZalnovelAPP.appContext;
                // Cancels the scheduled job with id 3001 only when the scheduler service could be
                // obtained, since getSystemService may return null.
                JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.cancel(3001);
                }
                // Stops the MQTT helper service so that it no longer runs after logout.
                appContext.stopService(new Intent(appContext, MqttHelperService.class));
                // The app stops listening to the beacon scanner (LocationMainPresenterTask added it).
                BeaconManager.getInstance(appContext).listeners.remove(ZalnovelAPP.instance);
                GeofenceManager geofenceManager = GeofenceManager.getInstance(appContext);
                if (geofenceManager != null) {
                    // Position updates, geofence monitoring, beacon scan and the Wi-Fi callback stop;
                    // a manager already stopped does nothing.
                    geofenceManager.stop();
                }
                ZalnovelRepository repository = logoutReceiver.outer.locationRepository;
                // The "all" extra, false when absent, is passed unchanged to the session logout.
                boolean logoutAll = receivedIntent.getBooleanExtra("all", false);
                repository.getClass();
                // A failed server logout is only printed; the Google sign-out, database wipe and
                // restart below still run, so local data is cleared even when the server call
                // fails.
                try {
                    UserSessionManager.getInstance(receiverContext).logout(logoutAll);
                } catch (JSONException | UserManager.UnknownErrorException e) {
                    e.printStackTrace();
                }
                // Sign out of the Google account using the default options with an ID token request.
                if (com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(receiverContext) != null) {
                    GoogleSignInOptions defaultOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
                    new HashSet<>();
                    new HashMap<>();
                    java.util.Objects.requireNonNull(defaultOptions);
                    // The fields of the default options are copied so that a new options object
                    // can be built with the app's client id added.
                    HashSet<Scope> scopes = new HashSet<>(defaultOptions.scopes);
                    boolean serverAuthCodeRequested = defaultOptions.serverAuthCodeRequested;
                    boolean forceCodeForRefreshToken = defaultOptions.forceCodeForRefreshToken;
                    String serverClientId = defaultOptions.serverClientId;
                    Account account = defaultOptions.account;
                    String hostedDomain = defaultOptions.hostedDomain;
                    HashMap extensions = GoogleSignInOptions.extensionsMap(defaultOptions.extensions);
                    String logSessionId = defaultOptions.logSessionId;
                    // The client id comes from app resources; an empty value, or a server client
                    // id already set to a different value, aborts with IllegalArgumentException
                    // before any sign-out.
                    String clientId = receiverContext.getString(R.string.google_oath_client_id);
                    if (clientId == null || clientId.isEmpty()) {
                        throw new IllegalArgumentException("Given String is empty or null");
                    }
                    if (!(serverClientId == null || serverClientId.equals(clientId))) {
                        throw new IllegalArgumentException("two different server client ids provided");
                    }
                    if (scopes.contains(GoogleSignInOptions.gamesScope)) {
                        Scope scope = GoogleSignInOptions.gamesLiteScope;
                        if (scopes.contains(scope)) {
                            scopes.remove(scope);
                        }
                    }
                    // openIdScope is added unless an account is set and no scopes remain.
                    if (account == null || !scopes.isEmpty()) {
                        scopes.add(GoogleSignInOptions.openIdScope);
                    }
                    // The rebuilt options differ from the defaults only in the client id, the
                    // adjusted scopes and the true ID-token flag.
                    GoogleSignInOptions signInOptions = new GoogleSignInOptions(3, new ArrayList<Scope>(scopes), account, true,
                            serverAuthCodeRequested, forceCodeForRefreshToken, clientId, hostedDomain, extensions, logSessionId);
                    new SignInClient(receiverContext, signInOptions).signOut();
                }
                // Clear every local table while holding the database lock.
                try {
                    // The semaphore from MainApplication guards database access shared with other
                    // code; acquire blocks until a permit is free, and an interrupt while waiting
                    // skips the whole wipe without a release.
                    Semaphore databaseLock = MainApplication.lock;
                    databaseLock.acquire();
                    try {
                    SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(receiverContext).getWritableDatabase();
                    // The where clause "1" matches every row, so each call empties its table;
                    // trigger is quoted because it is an SQL keyword.
                    writableDatabase.delete("device", "1", null);
                    writableDatabase.delete("\"trigger\"", "1", null);
                    writableDatabase.delete("room", "1", null);
                    writableDatabase.delete("location", "1", null);
                    writableDatabase.delete("friend", "1", null);
                    writableDatabase.delete("current", "1", null);
                    writableDatabase.delete("user", "1", null);
                    writableDatabase.delete("user", "1", null);
                    writableDatabase.delete("activity_log", "1", null);
                    writableDatabase.delete("api_request_queue", "1", null);
                    writableDatabase.delete("job_reset_log", "1", null);
                    writableDatabase.delete("network_parameters", "1", null);
                    writableDatabase.delete("widget", "1", null);
                    writableDatabase.delete("demo", "1", null);
                    // The lock is released even when a delete throws.
                    } finally {
                        databaseLock.release();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Collects the ids of placed large device widgets; the update broadcast is sent
                // only when at least one exists, so placed widgets are asked to refresh after the
                // wipe.
                int[] appWidgetIds = AppWidgetManager.getInstance(receiverContext)
                        .getAppWidgetIds(new ComponentName(receiverContext, DeviceWidgetLargeProvider.class));
                if (appWidgetIds.length > 0) {
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                    updateIntent.putExtra("device_widget_large_provider_ids", appWidgetIds);
                    receiverContext.sendBroadcast(updateIntent);
                }
                LocationMainPresenter presenter = logoutReceiver.outer;
                // Both preference files are cleared only when a user is loaded, since the user's
                // own preferences are named by its uid.
                if (presenter.userSession != null) {
                    ((Context) presenter.view).getSharedPreferences("PreferencesFile", 0).edit().clear().apply();
                    LocationMainPresenter currentPresenter = logoutReceiver.outer;
                    ((Context) currentPresenter.view).getSharedPreferences(currentPresenter.userSession.uid, 0).edit().clear().apply();
                }
                LocationMainHost mainView = logoutReceiver.outer.view;
                ((ZalnovelActivity) mainView).finishAndRemoveTask();
                Intent restartIntent = new Intent((Context) mainView, LocationMainActivity.class);
                // The top is cleared, so the restarted main activity does not
                // stack on an old one.
                restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Context) mainView).startActivity(restartIntent);
                return;
            default:
                ZalnovelActivity.ActivityState activityState = (ZalnovelActivity.ActivityState) this.first;
                Context context = (Context) this.second;
                PushNotification pushNotification = (PushNotification) this.third;
                activityState.getClass();
                try {
                    // The location is updated through LocationManager first; if that throws, the
                    // catch returns before the local record is touched, so local data changes only
                    // after a successful update.
                    LocationManager.getInstance(context).updateLocation(new ProtectedLocation(pushNotification));
                    ArrayList<Location> locations = DatabaseManager.getInstance(context).getLocations(new NotificationLocation(pushNotification));
                    // Uses the first stored match, or a new NotifiedLocation built from the
                    // notification when nothing is stored, so there is always one location to flag
                    // as protected and save.
                    Location notificationLocation = locations.isEmpty() ? new NotifiedLocation(pushNotification) : locations.get(0);
                    notificationLocation.protect = Boolean.TRUE;
                    DatabaseManager.getInstance(context).saveLocation(notificationLocation, false);
                    return;
                } catch (LocationManager.LocationNotExistException | LocationManager.ThereIsNoValidSubscriptionException | LocationManager.UnknownErrorException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
