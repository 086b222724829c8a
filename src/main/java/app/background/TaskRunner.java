/*
 * Runs one job picked by taskId, reading target and argument as the objects that job needs. The
 * jobs cover entering and exiting geofence zones, toggling devices and syncing their NFC card
 * lists, creating triggers, removing locations and reservations, opening subscriptions, signing
 * out and starting sign-up, small UI updates, and draining the stored request queue over HTTP.
 * run() casts both objects for the chosen branch. It then works on them directly or posts a
 * follow-up task to a Handler on the main looper. Ids 0 to 18 each have their own branch, and
 * every other id is handled as a geofence event.
 */
package app.background;

import account.LocationNavigator;
import account.LoginFlow;
import account.UserAccountManager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import api.ApiResult;
import api.ErrorCallback;
import api.HeaderParamsRequest;
import api.RequestQueue;
import api.ResultCallback;
import api.ResultWaiter;
import api.SuccessCallback;

import app.callbacks.DeviceInfoTask;
import app.callbacks.DevicePresenter;
import app.callbacks.DeviceInfoPresenter;
import app.callbacks.DialogDismissListener3;
import app.data.AccessCode;
import app.data.ApiRequest;
import app.requests.CursorRowRecord;
import app.data.Reservation;
import app.device.DoubleSwitcher;
import app.device.SwitcherDevice;
import app.devices.DeviceController;
import app.devices.GeofenceCallbackHolder;
import app.devices.StringUidHolder;
import app.location.LocationMainHost;
import app.location.RoomCustomizationPresenter;
import app.reservations.tasks.CalendarAdapterTask;
import app.reservations.tasks.CalendarCallbackHost;
import app.reservations.tasks.CalendarMessageTask;
import app.reservations.tasks.ErrorToastTask;
import app.tasks2.RunnableTask;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.managers.UserManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.zalnovel.invitations.invitation_groups.InvitationGroupAddPackActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.RoomSettingsActivity;
import com.sylemex.zalnovel.subscriptions.SubscriptionInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.LocationPermissionsAreNotAllowedException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.InvitationManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.managers.SubscriptionManager;
import com.sylemex.sentiolibrary.managers.TriggerManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;
import com.google.android.gms.maps.SupportMapFragment;

import handlers.GeofenceCallback;

import database.MainApplication;

import geofence.GeofenceManager;
import geofence.PositionLocation;
import geofence.TriggerReason;

import geofencing.GeofenceEvent;
import geofencing.GeofenceRecord;

import app.tasks3.InvitationsLoadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;

import geofencing.LocationPermissions;
import geofencing.PositionRequest;

import util.ActionType;

import subscriptions.SubscriptionHost;
import subscriptions.SubscriptionsTaskHolder;

import app.callback.ActionTask;

/**
 * All three fields are final, so an instance runs the same branch with the same objects each time
 * run() is called.
 */
final public class TaskRunner implements Runnable {
    /**
     * Object the chosen branch acts on, such as a presenter, activity, manager or queue. Its real
     * type depends on taskId, and a mismatch fails with ClassCastException in run().
     */
    public final Object target;
    /**
     * Second input for the branch, such as a device, a list, a uid string or a context. Only case
     * 18 checks it for null; the other branches dereference it directly.
     */
    public final Object argument;
    /**
     * Selects the branch in run(). Ids outside 0 to 18 fall to the default branch, which reads
     * target and argument as a GeofenceManager and a GeofenceEvent.
     */
    public final int taskId;

    public TaskRunner(int taskId, Object target, Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Nothing follows the switch, so the break or return at the end of each case also ends
        // run().
        switch (taskId) {
            case 0:
                enterDeviceLocation((ZalnovelAPP) target, (Device) argument);
                break;
            case 1:
                toggleDevices((DeviceInfoPresenter) target, (List<Device>) argument);
                break;
            case 2: {
                DeviceInfoPresenter devicePresenter = (DeviceInfoPresenter) target;
                List<Trigger> triggers = (ArrayList<Trigger>) argument;
                ZalnovelActivity triggerContext = devicePresenter.activity;
                // Triggers are created one at a time through the activity's TriggerManager. Any
                // listed exception is only printed and the loop goes on to the next trigger, so
                // one failing trigger does not stop the rest and nothing is reported back.
                for (Trigger trigger : triggers) {
                    try {
                        TriggerManager.getInstance(triggerContext).createTrigger(trigger);
                    } catch (TriggerManager.UnknownErrorException e) {
                        e.printStackTrace();
                    } catch (UserManager.UserNotExistsException e) {
                        e.printStackTrace();
                    } catch (LocationManager.LocationNotExistException e) {
                        e.printStackTrace();
                    } catch (DeviceManager.DeviceNotExistsException e) {
                        e.printStackTrace();
                    } catch (LocationManager.RoomNotExistsException e) {
                        e.printStackTrace();
                    } catch (TriggerManager.LocationWithoutActiveBrainsException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 3: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) ((DevicePresenter)target).activity;
                // The loading indicator is hidden first. The dialog then shows the device type's
                // text followed by its code in parentheses, with a dismiss listener built with id
                // 2.
                activity.hideLoading();
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setMessage("--- Device Type ---\n" +
                        ((Device) argument).type + " (" + ((Device) argument).type.code + ")");
                builder.setPositiveButton(android.R.string.yes, new DialogDismissListener3(2));
                builder.show();
                break;
            }
            case 4:
                MovementConfigActivity movementConfigActivity = (MovementConfigActivity) target;
                device.ui.ConnectingDialogFragment connectingDialogFragment = (device.ui.ConnectingDialogFragment) argument;
                // getClass() is called only because it throws NullPointerException on a null
                // activity, before the dialog or toast is touched.
                movementConfigActivity.getClass();
                // The fragment is dismissed only when it reports its dialog as showing; the
                // updated toast appears either way.
                if (connectingDialogFragment.isDialogShowing()) {
                    connectingDialogFragment.dismiss();
                }
                Toast.makeText(movementConfigActivity, movementConfigActivity.getString(R.string.updated), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                ZalnovelBeaconConfigActivity zalnovelBeaconConfigActivity = (ZalnovelBeaconConfigActivity) target;
                Dialog dialog = (ProgressDialog) argument;
                zalnovelBeaconConfigActivity.getClass();
                // The whole hide, toast and dismiss sequence sits in a catch-all, so any failure
                // there is dropped silently and the branch still ends normally.
                try {
                    if (dialog.isShowing()) {
                        // hide() runs only when the dialog is showing, but dismiss() below runs in
                        // every case after the error toast.
                        dialog.hide();
                    }
                    Toast.makeText(zalnovelBeaconConfigActivity, zalnovelBeaconConfigActivity.getString(R.string.device_beacon_config_error), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } catch (Exception e) {
                }
                break;

            case 6: {
                app.devices.GeofenceCallbackHolder holder = (GeofenceCallbackHolder) target;
                String uid = (String) argument;
                GeofenceCallback callback = holder.callback;
                // The zone for this single uid is exited through the manager of the callback
                // owner's application context, with MANUAL as the reason and true as the last
                // argument.
                geofence.GeofenceManager.getInstance(((GeofenceCallbackHolder) callback.owner).activity.getApplicationContext())
                        .exitZonesByUids(Collections.singletonList(uid), geofence.TriggerReason.MANUAL, true);
                GeofenceCallbackHolder owner = (GeofenceCallbackHolder) callback.owner;
                // The follow-up for the same owner and uid goes to the main looper as
                // MultiTaskRunnable task 9, so it runs after the exit call above has returned.
                new Handler(Looper.getMainLooper()).post(new androidx.lifecycle.MultiTaskRunnable(9, owner, uid));
                break;
            }

            case 7: {
                DeviceController controller = (DeviceController) target;
                Device device = (Device) argument;
                Context context = (Context) controller.host;
                // The device's card list is read from the local database by wrapping its uid. Its
                // resultCode is set to 2 before the list is sent with updateNfcCardList.
                StringUidHolder uidHolder = new StringUidHolder(device.uid);
                CursorRowRecord order = DatabaseManager.getInstance(context).loadCardList(uidHolder);
                order.resultCode = 2;
                GPIOrderManager manager = GPIOrderManager.getInstance(context);
                try {
                    // If sending fails with a listed exception, InvitationsLoadTask 7 is posted
                    // for the host and the break ends run(). The server update, the synchronized
                    // flag and the cache write below are then all skipped.
                    manager.updateNfcCardList(device, order);
                } catch (GPIOrderManager.UnknownErrorException | GPIOrderManager.GPIOrderNotSupportedException
                        | BluetoothManager.BluetoothInitializationException ex) {
                    ex.printStackTrace();
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new InvitationsLoadTask(7, controller.host));
                    break;
                }
                try {
                    // The server record gets only the last field, passed as true, with every other
                    // field null. A failure here is printed, and the local flag and cache update
                    // that follows still runs.
                    com.sylemex.sentiolibrary.managers.DeviceManager.getInstance((Context) controller.host).updateDeviceFields(device.uid, null, null, null, null, null, null, null, null, null, null, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The device is marked synchronized and cached only after the send above
                // succeeded. RunnableTask 9 is then posted to the main looper for the host.
                device.synchronizedNFCCards = true;
                device.cache((Context) controller.host);
                new Handler(Looper.getMainLooper()).post(new RunnableTask(9, controller.host));
                break;
            }
            case 8:
                app.invitation.ui.InvitationGroupPresenter presenter = (app.invitation.ui.InvitationGroupPresenter) target;
                List packs = (List) argument;
                ((InvitationGroupAddPackActivity) presenter.activity).showPacks(packs);
                break;
            case 9: {
                LocationMainPresenter mainPresenter = (LocationMainPresenter) target;
                String locationUid = (String) argument;
                LocationMainHost view = mainPresenter.view;

                try {
                    // The location is looked up by uid in the local store. A JSONException from
                    // this lookup or from the removal ends the branch with only a stack trace.
                    com.sylemex.sentiolibrary.models.Location location = com.sylemex.sentiolibrary.models.Location.getLocation(((Context) view), locationUid);
                    // The server delete comes before the cache removal, so on any listed exception
                    // the cached location is kept. A declined invitation's location was never
                    // stored: there is nothing to leave.
                    if (location == null) break;
                    LocationManager.getInstance((Context) view).removeLocation(location.uid);
                    location.deleteFromCache((Context) view);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (LocationManager.LastOwnerLocationException e) {
                    e.printStackTrace();
                } catch (LocationManager.LocationWithSubscriptionsException e) {
                    e.printStackTrace();
                } catch (LocationManager.UnknownErrorException e) {
                    e.printStackTrace();
                } catch (LocationManager.LocationWithRoomsException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 10: {
                LocationSettingsActivity settingsActivity = (LocationSettingsActivity) target;
                com.sylemex.sentiolibrary.models.Location location = (com.sylemex.sentiolibrary.models.Location) argument;

                // As above, getClass() here only guards against a null activity, and the same
                // holds for the fragment manager two lines down.
                settingsActivity.getClass();
                // A new map fragment is added into the mapFragment container. commit() schedules
                // the transaction rather than running it at once, and the fragment and location
                // are then handed to ActionTask 3 through runOnUiThread.
                SupportMapFragment googleMapManager = new SupportMapFragment();
                FragmentManager fm = settingsActivity.getSupportFragmentManager();
                fm.getClass();
                androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.mapFragment, googleMapManager, null);
                ft.commit();
                settingsActivity.runOnUiThread(new ActionTask(settingsActivity, googleMapManager, location, 3));
                break;
            }
            case 11:
                ((RoomSettingsActivity)((RoomCustomizationPresenter) target).activity).showRoom((Room) argument);
                break;
            case 12: {
                app.reservations.tasks.CalendarAdapterTask task = (CalendarAdapterTask) target;
                Reservation reservation = (Reservation) argument;
                CalendarCallbackHost host = task.host;
                try {
                    // On success, TaskRunnable2 14 is posted to the main looper and run() returns
                    // at once. A missing reservation or invitation posts ErrorToastTask 0 instead,
                    // and an unknown error posts CalendarMessageTask 1.
                    ReservationManager.getInstance((Context) host).removeReservation(reservation.uid);
                    new Handler(Looper.getMainLooper())
                            .post(new TaskRunnable2(14, task, reservation));
                    return;
                }
                catch (ReservationManager.ReservationNotExistException ex) {
                    ex.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new ErrorToastTask(host, 0));
                } catch (ReservationManager.UnknownErrorException ex) {
                    ex.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new CalendarMessageTask(host, 1));
                } catch (InvitationManager.InvitationNotExistsException ex) {
                    ex.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new ErrorToastTask(host, 0));
                }
                break;
            }
            case 13: {
                SubscriptionsTaskHolder holder = (SubscriptionsTaskHolder) target;
                String subscriptionUid = (String) argument;
                SubscriptionHost host1 = holder.host;
                try {
                    // The loaded subscription gets the holder's location uid before it is put into
                    // the intent. SubscriptionInfoActivity then opens in mode 1 with the location
                    // hidden.
                    AccessCode subscription = holder.loader
                            .getSubscription((Context)host1, subscriptionUid);
                    subscription.locationUid = holder.location.uid;
                    Intent intent = new Intent(((Context)host1), SubscriptionInfoActivity.class);
                    intent.putExtra("location_hidden", true);
                    intent.putExtra("subscription", subscription);
                    intent.putExtra("mode", 1);
                    ((ZalnovelActivity)host1).startActivity(intent);
                } catch (SubscriptionManager.UnknownErrorException exception) {
                    // Every listed failure, including a JSON error, is handled the same way: the
                    // stack trace is printed, InvitationsLoadTask 22 is posted for the host on the
                    // main looper, and no activity is started.
                    exception.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(22, host1));
                } catch (SubscriptionManager.InvalidParameterException exception) {
                    exception.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(22, host1));
                } catch (SubscriptionManager.SubscriptionCardIsUsedException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(22, host1));
                } catch (JSONException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(22, host1));
                } catch (SubscriptionManager.SubscriptionCancelledException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(22, host1));
                } catch (SubscriptionManager.SubscriptionNoActivatedException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(22, host1));
                } catch (SubscriptionManager.SubscriptionExpiredException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(22, host1));
                } catch (SubscriptionManager.SubscriptionNotExistsException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new InvitationsLoadTask(22, host1));
                }
                break;
            }

            case 14:
                UserAccountManager userAccountManager = (UserAccountManager) target;
                Context context = (Context) argument;

                // getClass() throws NullPointerException for a null manager before any sign-out
                // work starts.
                userAccountManager.getClass();
                // Google sign-out and deletion of the local user both finish before the callback
                // opens the main activity, and that callback must be a LocationNavigator.
                UserAccountManager.signOutGoogle(context);
                UserAccountManager.deleteLocalUser(context);
                ((LocationNavigator) userAccountManager.callback).openMainActivity();
                break;
            case 15:
                LoginFlow loginFlow = (LoginFlow) target;
                String email = (String) argument;
                // waitingSeconds is set to 1 before updateViewState, so the view is redrawn with
                // that value. Account creation then starts for the email, with 0 as the first
                // argument and the last three null.
                loginFlow.waitingSeconds = 1;
                loginFlow.activity.updateViewState();
                loginFlow.startAccountCreate(0, email, null, null, null);
                break;

            case 16:
                android.widget.ImageView img = (ImageView) target;
                // The argument context only resolves the drawable. The view itself is changed
                // directly, so this branch must run on the thread that owns the view.
                img.setImageDrawable(((Context)argument).getDrawable(R.drawable.background_video));
                break;
            case 17: {
                // Widget action refused because the lock battery is low: the widget cannot show a
                // dialog, so the warning is a toast naming the device.
                Context widgetContext = (Context) target;
                Device lowBatteryDevice = (Device) argument;
                Toast.makeText(widgetContext, widgetContext.getString(R.string.error_lock_battery_low, lowBatteryDevice.desc), Toast.LENGTH_LONG).show();
                break;
            }
            case 18: {
                RequestQueue que = (RequestQueue) target;
                ResultCallback rslt1 = (ResultCallback) argument;
                Map<String, List<ApiRequest>> hashMap;
                // queueLock is held only while the tag-to-requests map is built, so the network
                // waits below run without it.
                synchronized (que.queueLock) {
                    hashMap = que.groupRequestsByTag(que.context);
                }

                // With no map, the callback gets null if one was given; without a callback,
                // nothing happens at all.
                if (hashMap == null) {
                    if (rslt1 != null) {
                        rslt1.onResult(null);
                        break;
                    }
                    return;
                }
                for (Map.Entry<String, List<ApiRequest>> entry : hashMap.entrySet()) {
                    String tag = entry.getKey();
                    List<ApiRequest> reqList = entry.getValue();

                    List<ApiResult> lst;
                    // A non-empty tag means ordered sending: the loop stops at the first result
                    // whose state is 3, so later requests of that tag are not sent and are not in
                    // lst. For example, tag requests A, B, C where B ends in state 3 give lst =
                    // [A, B]; with a null or empty tag every request is tried.
                    boolean requireOrder = tag != null && !tag.isEmpty();
                    // A null or empty request list leaves lst null, so that tag gets no dispatch
                    // and no callback.
                    if (reqList == null || reqList.isEmpty()) {
                        lst = null;
                    } else {
                        lst = new LinkedList<ApiResult>();

                        // Each request is enqueued and awaited before the next one starts, so
                        // requests in one group go out strictly one after another and run() blocks
                        // for their whole duration.
                        for (ApiRequest r : reqList) {
                            final ApiResult[] resultHolder = {null};
                            // Semaphore to signal completion
                            Semaphore semaphore = new Semaphore(0, true);
                            ResultWaiter waiter = new ResultWaiter(resultHolder, r, semaphore);

                            HeaderParamsRequest httpRequest =
                                    new HeaderParamsRequest(que, que.context, r,
                                            new SuccessCallback(waiter, r),
                                            new ErrorCallback(que.context, r, waiter), r);
                            MainApplication.instance.enqueue(httpRequest);
                            ApiResult result = null;
                            try {
                                semaphore.acquire();   // wait for success/error to release
                                result = resultHolder[0];

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            lst.add(result);

                            // with a tag, requests are sent in order and stop at the first failure
                            if (requireOrder && result.state == 3) {
                                break;
                            }
                        }
                    }

                    // Results are settled only after the whole group has been sent. The group
                    // callback gets lst afterwards, so with several tags it runs once for each
                    // non-empty group.
                    if (lst != null && !lst.isEmpty()) {
                        for (ApiResult rslt: lst) {
                            // Each result carries the request it came from, and that request is
                            // what gets deleted from or saved back to the stored queue.
                            ApiRequest r = (ApiRequest) rslt.request;


                            switch (ActionType.ordinal(rslt.state)) {
                                // Case 1 deletes the request from the stored queue without
                                // dispatching a response.
                                case 1:
                                    r.deleteFromQueue(que.context);
                                    break;
                                default:
                                    // For any value other than 1 or 3, a request with sortOrder
                                    // above 1 is saved back as not completed after
                                    // decrementRetries(); otherwise it is deleted. The response is
                                    // dispatched in both cases, so sortOrder 3 is saved again
                                    // while sortOrder 1 is removed.
                                    if (r.sortOrder > 1)
                                    {
                                        r.decrementRetries();
                                        r.completed = false;
                                        r.saveToQueue(que.context);
                                    }
                                    else {
                                        r.deleteFromQueue(que.context);
                                    }
                                    que.dispatchResponse(rslt);
                                    break;
                                // Case 3 deletes the request and dispatches its response without
                                // saving it again.
                                case 3:
                                    r.deleteFromQueue(que.context);
                                    que.dispatchResponse(rslt);
                                    break;
                            }
                        }
                        if (rslt1 != null) {
                            rslt1.onResult(lst);
                        }
                    }
                }
                break;
            }
            default: {

                GeofenceManager geofenceManager = (GeofenceManager) target;
                GeofenceEvent geofenceEvent = (GeofenceEvent) argument;
                // getClass() only makes a null manager fail here with NullPointerException.
                geofenceManager.getClass();
                Location location1 = geofenceEvent.location;
                // The event is processed unless its fix comes from a mock provider and mock
                // locations are not allowed for this context. An event without a fix is always
                // processed.
                if (location1 == null || !location1.isFromMockProvider() || LocationPermissions.isMockLocationAllowed(geofenceManager.context)) {
                    List<GeofenceRecord> records = geofenceEvent.records;
                    if (records != null && !records.isEmpty()) {
                        // leaving a zone with an inaccurate fix asks for a more precise position first
                        boolean needsHighAccuracy = (geofenceEvent.transition == 2) && location1 != null && !(location1.hasAccuracy() && !(location1.getAccuracy() > 50.0f));

                        // This is true only for transition 2 with a fix that has no accuracy or an
                        // accuracy above 50 metres. For example, 80 m starts a precise request,
                        // while 30 m or exactly 50 m goes straight to exiting the zones.
                        if (needsHighAccuracy) {
                            try {
                                // Locking the manager makes the null check and the assignment one
                                // step for any code that locks the same object, so a stored
                                // request is not started again. This event's zones are neither
                                // entered nor exited in this branch.
                                synchronized (geofenceManager) {
                                    if (geofenceManager.highAccuracyRequest == null) {
                                        PositionRequest highAccuracyRequest = geofenceManager.createHighAccuracyRequest(location1);
                                        geofenceManager.geofenceClient.startLocationUpdates(highAccuracyRequest);
                                        geofenceManager.highAccuracyRequest = highAccuracyRequest;
                                    }
                                }
                            } catch (LocationPermissionsAreNotAllowedException e) {
                                // When permission is missing, highAccuracyRequest stays null, so a
                                // later exit event with a poor fix tries again.
                                e.printStackTrace();
                            }

                        } else {
                            List<com.sylemex.sentiolibrary.models.Location> foundLocations = new ArrayList<>();

                            // Each record becomes a location carrying the event; without a fix
                            // the zone's stored location stands in. A non-exit transition enters
                            // the zones and an exit leaves them, both with GEOFENCE as the reason.
                            for (GeofenceRecord r: records) {
                                com.sylemex.sentiolibrary.models.Location zone = location1 != null ? new PositionLocation(r, geofenceEvent) : com.sylemex.sentiolibrary.models.Location.getLocation(geofenceManager.context, r.getUid());
                                if (zone != null) foundLocations.add(zone);
                            }

                            // If no records resolved to a location, nothing is entered or exited.
                            if (!foundLocations.isEmpty()) {
                                if (geofenceEvent.transition != 2)
                                {
                                    geofenceManager.enterZones(foundLocations, TriggerReason.GEOFENCE);
                                }
                                else {
                                    geofenceManager.exitZones(foundLocations, TriggerReason.GEOFENCE, true);
                                }
                            }


                        }
                    }
                }


                break;
            }
        }
    }

    /**
     * Reports the device's beacon status with 1, then enters the zone of the location matching the
     * device's locUid, with DEVICE as the reason. The list holds at most that one location. If it
     * is not stored locally, enterZones is not called.
     */
    private final void enterDeviceLocation(ZalnovelAPP app, Device device) {
        app.reportBeaconStatus(device, 1);
        geofence.GeofenceManager instance = geofence.GeofenceManager.getInstance(app);
        String uid = device.locUid;
        geofence.TriggerReason reason = geofence.TriggerReason.DEVICE;
        // getClass() only makes a null manager instance fail with NullPointerException.
        instance.getClass();
        LinkedList locationsList = new LinkedList();
        com.sylemex.sentiolibrary.models.Location location = com.sylemex.sentiolibrary.models.Location.getLocation(instance.context,
                uid);
        if (location != null) {
            locationsList.add(location);
        }
        if (!locationsList.isEmpty()) {
            instance.enterZones(locationsList, reason);
        }
    }

    /**
     * Switches and double switchers are toggled by status, with 0 meaning turn on. Other device
     * kinds are skipped, and a failed toggle is only logged.
     */
    private final void toggleDevices(DeviceInfoPresenter presenter, List<Device> devices) {
        for (Device device : devices) {
            try {
                if (device instanceof SwitcherDevice) {
                    ZalnovelActivity context = presenter.activity;
                    if (((SwitcherDevice) device).status == 0) {
                        ((SwitcherDevice) device).turnOn(context);
                    } else {
                        ((SwitcherDevice) device).turnOff(context);
                    }
                } else if (device instanceof DoubleSwitcher) {
                    ZalnovelActivity context2 = presenter.activity;
                    if (((DoubleSwitcher) device).status == 0) {
                        ((DoubleSwitcher) device).turnOn(context2);
                    } else {
                        ((DoubleSwitcher) device).turnOff(context2);
                    }
                }
            } catch (FailureDeviceActionException e) {
                e.printStackTrace();
            }
        }

        // One DeviceInfoTask with id 2 is posted for the presenter's host after the loop, whatever
        // the toggles did and even for an empty list.
        new Handler(Looper.getMainLooper())
                .post(new DeviceInfoTask(presenter.host, 2));
    }
}
