/*
 * Runs one of three background jobs chosen by taskId and reports back by posting runnables to the
 * main looper. The first job configures a Brain network connection, then blocks until a broadcast
 * receiver or a 30-second timer fills a shared result slot. The second executes a device action
 * from a device card and gives feedback specific to each error. The third imports a JSON friends
 * list. Each job reads its inputs from owner, arg1 and arg2, whose types depend on taskId. Because
 * the configuration job blocks in wait(), run belongs on a worker thread, and every screen update
 * goes through a main-looper Handler.
 */
package app.callbacks;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.background.TaskRunnable2;
import broadcast.BroadcastHelper;
import app.clockin.StatusPostTask;
import app.clockin.TaskRunnable;
import app.data.Friend;
import app.data.FriendSaver;
import app.device.BrainDevice;
import app.device.EasyAccessContactDevice;
import app.device.PlugFloodDevice;
import app.device.RollerDevice;
import app.tasks3.InvitationsLoadTask;
import app.location.ActionTask;
import app.location.LocationKitActivityRef;
import app.location.LocationKitToastTask;
import app.location.DialogRunnable;
import app.location.BarrierToastRunnable;
import app.location.ConnectFailedRunnable;
import app.location.BatteryLowRunnable;
import app.tasks2.RunnableTask;
import account.FriendsHost;
import account.FriendsLoader;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.device_actions.ActionManager;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.managers.WifiOperationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class BackgroundTaskRunnable implements Runnable
{
    /**
     * Selects the branch: 0 configures a Brain connection, 1 executes a device action, and any
     * other value imports friends.
     */
    public final int taskId;
    /**
     * Its runtime type depends on taskId: a BrainConnectionPresenter for 0, an ActionTask for 1,
     * and a FriendsLoader otherwise. A mismatch fails with ClassCastException at the start of run.
     */
    public final Object owner;
    /**
     * arg1 and arg2 are also typed by taskId: the SSID and password strings for 0, the Device and
     * the pressed ActionButtonId for 1, and the friends JSONArray and a Context otherwise.
     */
    public final Object arg1;
    public final Object arg2;

    public BackgroundTaskRunnable(final Object owner, final Object arg1, final Object arg2, final int taskId)
    {
        this.taskId = taskId;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run()
    {
        switch (this.taskId)
        {
            case 0:
            {
                // Brain Wi-Fi configuration (BrainConnectionConfigActivity's configure button):
                // owner is the screen's BrainConnectionPresenter, arg1 the SSID and arg2 the password.
                final BrainConnectionPresenter configurator = (BrainConnectionPresenter) this.owner;

                try
                {
                    // Brain devices are configured over BLE and get no remote-enable step. Every
                    // other device gets Wi-Fi settings first, then remote access using arg1 again.
                    if (configurator.device instanceof BrainDevice)
                        configurator.helper.configureBleConnection((Context) configurator.activity, configurator.device,
                                (String) this.arg1, (String) this.arg2);
                    
                    else
                    {
                        configurator.helper.configureWifi((Context) configurator.activity, configurator.device,
                                (String) this.arg1, (String) this.arg2);

                        // Enable remote
                        try
                        {
                            configurator.helper.enableRemote((Context) configurator.activity, configurator.device,
                                    (String) this.arg1);
                        }
                        catch (final DeviceManager.EnableRemoteWithoutBrainException
                                     | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException
                                     | com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException
                                     | LocationManager.RoomNotExistsException exception)
                        {
                            // A failed remote enable is only logged, so configuration still goes
                            // on to wait for the Brain's confirmation.
                            exception.printStackTrace();
                        }
                    }

                    // TaskRunnable 1 is posted before the wait, so its screen work happens while
                    // this thread blocks below.
                    new Handler(Looper.getMainLooper())
                            .post(new TaskRunnable(1, configurator.activity));

                    final Timer timer = new Timer();
                    // This one-element array is both the result slot and the monitor. Whoever
                    // fills pairs[0] must call notify on it while holding its lock, or the wait
                    // below never ends. first is the status code and second an optional string.
                    final Pair<Integer, String>[] pairs = new Pair[] { null };

                    final BroadcastHelper c = BroadcastHelper.getInstance((ZalnovelActivity) configurator.activity);
                    // The receiver and the timer task are built over the same helper and slot, and
                    // the receiver also gets the timer.
                    final TimeoutReceiver receiver = new TimeoutReceiver(configurator, timer, c, pairs);

                    // The receiver is registered before the timer is scheduled and before waiting,
                    // so a broadcast that arrives during the wait is not missed.
                    c.registerReceiver(receiver, new IntentFilter("MqttHelperService.BROADCAST_BRAIN_CONFIG"));

                    // This one-shot task fires 30 000 ms from now, which bounds the wait when no
                    // broadcast comes.
                    timer.schedule(new DeviceInfoTimerTask(configurator, c, receiver, pairs), 30000L);

                    // wait() needs the monitor held, so the check and the wait happen inside this
                    // block. The loop re-checks the slot after every wakeup, spurious ones
                    // included.
                    synchronized (pairs)
                    {
                        try
                        {
                            // Waits until pairs[0] has been set by the receiver or the timer.
                            while (pairs[0] == null)
                                pairs.wait();
                        }
                        catch (final InterruptedException exception)
                        {
                            exception.printStackTrace();
                            // An interrupt becomes status -1 with no string. That takes the
                            // failure notification below and also triggers the device refresh.
                            pairs[0] = new Pair<>(-1, null);
                        }

                        // Update device
                        if (pairs[0].second == null)
                        {
                            // A result without a string reloads the device by uid. If the reload
                            // throws, the previous device object is kept and is what a success
                            // returns.
                            try
                            {
                                configurator.device = DeviceManager.getInstance((Context) configurator.activity)
                                        .getDeviceInfo(configurator.device.uid);
                            }
                            catch (final Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }

                        // Status 0 is success. Any other value, including -1 from an interrupt,
                        // posts StatusPostTask 1 instead.
                        final int status = pairs[0].first;

                        // Notify
                        // Success closes the busy indicator and hands the updated device back to
                        // the settings screen that opened this one.
                        if (status == 0)
                            new Handler(Looper.getMainLooper())
                                    .post(() -> {
                                        com.sylemex.zalnovel.devices.BrainConnectionConfigActivity screen =
                                                (com.sylemex.zalnovel.devices.BrainConnectionConfigActivity) configurator.activity;
                                        if (screen.busyIndicator != null)
                                            screen.busyIndicator.dismiss();
                                        android.content.Intent result = new android.content.Intent();
                                        result.putExtra("device", configurator.device);
                                        screen.setResult(android.app.Activity.RESULT_OK, result);
                                        screen.finish();
                                    });
                            
                        else 
                            new Handler(Looper.getMainLooper())
                                    .post(new StatusPostTask(1, configurator));

                        // Returning here skips the RunnableTask 3 below.
                        return;
                    }
                }
                catch (final FailureDeviceActionException
                             | BluetoothManager.BluetoothInitializationException
                             | WifiOperationManager.WifiConnectionFailedException exception)
                {
                    exception.printStackTrace();
                }

                // Reached only from the catch above, when a configure call failed before any
                // receiver or timer was set up.
                new Handler(Looper.getMainLooper())
                        .post(new RunnableTask(3, configurator.activity));

                break;
            }

            case 1:
            {
                // The activity reference is taken from the ActionTask and used as the Context for
                // every manager call and posted runnable in this job.
                final ActionTask action = (ActionTask) this.owner;
                final Device device = (Device) this.arg1;
                final DeviceCardView.ActionButtonId button = (DeviceCardView.ActionButtonId) this.arg2;
                final LocationKitActivityRef reference = action.activity;

                // Check if the last activity happened less than a minute ago
                boolean rangeReached = false;

                // Only button ONE of a GowayLock with a non-zero status and a known lastActivity
                // is checked. Every other press leaves rangeReached false.
                if (device instanceof GowayLock && button == DeviceCardView.ActionButtonId.ONE)
                {
                    if (device.status != 0 && device.lastActivity != null)
                    {
                        try
                        {
                            // lastActivity is read as UTC in the pattern yyyy-MM-dd HH:mm:ss. Text
                            // that does not parse throws, is caught below, and leaves rangeReached
                            // false.
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("utc"));

                            final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("utc"));
                            final Date date = sdf.parse(device.lastActivity);

                            // A null parse result falls back to epoch zero, which makes the
                            // difference huge and the check false.
                            if (date != null)
                                c.setTime(date);
                            
                            else
                                c.setTimeInMillis(0);

                            final Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("utc"));
                            final long diffMillis = utcCal.getTimeInMillis() - c.getTimeInMillis();

                            // Example: a last activity 45 s ago gives diffMillis 45 000, below 60
                            // 000, so rangeReached is true; 90 s ago gives 90 000 and false. A
                            // timestamp ahead of the clock gives a negative difference, which also
                            // counts as true.
                            rangeReached = diffMillis < TimeUnit.MINUTES.toMillis(1);
                        }
                        catch (final Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                }

                try
                {
                    final ActionManager actionManager = ActionManager.getInstance((Context) reference);

                    // Rollers map button ordinals 2, 1 and 0 to action codes 2, 0 and 1. Other
                    // ordinals send nothing.
                    if (device instanceof RollerDevice)
                    {
                        switch (button.ordinal())
                        {
                            case 2:
                                actionManager.executeAction(device, 2);
                                break;

                            case 1:
                                actionManager.executeAction(device, 0);
                                break;

                            case 0:
                                actionManager.executeAction(device, 1);
                                break;
                        }
                    }

                    else if (device instanceof PlugFloodDevice)
                    {
                        // Plugs send the ordinal itself as the code, 0 for 0 and 1 for 1.
                        switch (button.ordinal())
                        {
                            case 1:
                                actionManager.executeAction(device, 1);
                                break;

                            case 0:
                                actionManager.executeAction(device, 0);
                                break;

                            default: break;
                        }
                    }

                    else if (device instanceof EasyAccessContactDevice || device instanceof EasyParkingBarriersDevice)
                    {
                        // Access and parking devices ignore the button and send the code of their
                        // configured access type.
                        actionManager.executeAction(device, device.accessType.code);
                    }

                    else
                    {
                        // Every other device swaps the two: ordinal 1 sends code 0 and ordinal 0
                        // sends code 1.
                        switch (button.ordinal())
                        {
                            case 1:
                                actionManager.executeAction(device, 0);
                                break;

                            case 0:
                                actionManager.executeAction(device, 1);
                                break;

                            default: break;
                        }
                    }

                    // Reached only if executeAction did not throw. When rangeReached was set
                    // above, the recent-activity dialog is posted after TaskRunnable 12 and so
                    // runs after it.
                    new Handler(Looper.getMainLooper())
                            .post(new TaskRunnable(12, reference));

                    if (rangeReached)
                        new Handler(Looper.getMainLooper())
                            .post(new DialogRunnable(reference, 0));
                }
                catch (final PolicyDeviceActionManager.ReservationRestrictionInflictedException exception)
                {
                    exception.printStackTrace();

                    new Handler(Looper.getMainLooper())
                            .post(new InvitationsLoadTask(15, reference));
                }
                catch (final PolicyDeviceActionManager.BarrierRestrictionInflictedException exception)
                {
                    exception.printStackTrace();
                    
                    // A barrier refusal is told apart by its cause: already inside, already
                    // outside, or capacity exceeded. Any other cause posts nothing.
                    if (exception.getCause() instanceof DeviceManager.UserAlreadyInsideException)
                        new Handler(Looper.getMainLooper()).post(new BarrierToastRunnable(action, device, 0));

                    else if (exception.getCause() instanceof DeviceManager.UserAlreadyOutsideException)
                        new Handler(Looper.getMainLooper())
                                .post(new ConnectFailedRunnable(action, device, 0));

                    else if (exception.getCause() instanceof DeviceManager.LocationCapacityExceededException)
                        new Handler(Looper.getMainLooper())
                                .post(new app.tasks.UiTaskRunnable((android.content.Context) reference, 2));
                }
                catch (final Exception exception)
                {
                    exception.printStackTrace();

                    // This catch inspects the cause, not the exception itself, so a failure thrown
                    // without a cause always ends in the generic LocationKitToastTask 0.
                    if (exception.getCause() instanceof GPIOrderManager.BatteryLowException)
                    {
                        try
                        {
                            final GPIOrderManager.BatteryLowException e = (GPIOrderManager.BatteryLowException)
                                    exception.getCause();
                            
                            // The reported battery level is stored against the device uid before
                            // the warning is posted, and the return then skips collapsing the
                            // group. If storing throws, neither the warning nor the return
                            // happens, and the group is collapsed as usual.
                            action.helper.addDevice((Context) reference, device.uid, e.batteryLevel);
                            new Handler(Looper.getMainLooper())
                                    .post(new BatteryLowRunnable(action, exception, button, device));
                            
                            return;
                        }
                        catch (final com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException
                                     | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException
                                     | DeviceTypeNotSupportedException failure) { exception.printStackTrace(); }
                    }
                    
                    else if (exception.getCause() instanceof GPIOrderManager.LockerAlreadyClosedException)
                        new Handler(Looper.getMainLooper())
                                .post(new LocationKitToastTask(reference, 1));

                    else if (exception.getCause() instanceof GPIOrderManager.DeviceNotCalibratedException)
                        new Handler(Looper.getMainLooper())
                                .post(new StatusPostTask(11, reference));

                    else if (exception.getCause() instanceof GPIOrderManager.DoorOpenedException)
                        new Handler(Looper.getMainLooper())
                                .post(new DialogRunnable(reference, 1));
                    
                    else
                        new Handler(Looper.getMainLooper())
                                .post(new LocationKitToastTask(reference, 0));
                }

                // Runs after every outcome except the battery-low return, and collapses the
                // pressed button's group for this device.
                new Handler(Looper.getMainLooper())
                        .post(() -> ((com.sylemex.zalnovel.location.LocationKitDevicesActivity) action.activity).collapseGroup(button, device));
                
                break;
            }

            default:
            {
                final FriendsLoader friendsLoader = (FriendsLoader) this.owner;
                final JSONArray array = (JSONArray) this.arg1;
                final Context context = (Context) this.arg2;
                
                final ArrayList<Friend> friends = Friend.fromJsonArray(array);

                // Sorting happens before any saver thread starts and before the list is posted, so
                // the host receives the friends in email order.
                Collections.sort(friends, Friend.EMAIL_COMPARATOR);

                // Each friend is stored (inserted or updated) on its own worker thread.
                for (final Friend friend : friends)
                    new Thread(new FriendSaver(friend, context)).start();

                // The loader's callback must be a FriendsHost. The list is posted without waiting
                // for the saver threads, so the host may receive it while rows are still being
                // written.
                final FriendsHost owner = (FriendsHost) friendsLoader.callback;
                new Handler(Looper.getMainLooper())
                        .post(new TaskRunnable2(18, owner, friends));
            }
        }
    }
}
