/*
 * Applies an action to PLUG_30 and PLUG_30_SECURITY devices over either the API or BLE. PLUG_30 is
 * driven as a mode switch: the integer action becomes an enabled flag (non-zero enables) with
 * automatic fixed to false, sent through setModeViaAPI or setModeViaBLE. PLUG_30_SECURITY takes
 * the raw action through the inherited sendActionViaAPI or the local sendActionViaBLE. The API
 * mode path blocks after issuing its request, waiting up to 30 seconds for either a push broadcast
 * on the returned id or a device-state check started 3 seconds later.
 */
package com.sylemex.sentiolibrary.device_actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Device.DeviceType;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.device.UnsupportedDevice;

class Plug30DeviceAction extends DeviceAction
{
    public Plug30DeviceAction(final Context context)
    {
        super(context);
    }


    /**
     * Used only for PLUG_30_SECURITY. It sends change 3, then writes over BLE, then updates status
     * and timestamps, saves, calls performAction and pushes, and finally sends change 0. A
     * Bluetooth failure skips everything after the write and is rethrown without a change-0
     * broadcast.
     */
    private void sendActionViaBLE(final Device device, final int action) throws FailureDeviceActionException
    {
        broadcast.BroadcastHelper bCaster = broadcast.BroadcastHelper.getInstance(getContext());
        Intent thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        thermostatInProgressIntent.putExtra("uid", device.uid);
        thermostatInProgressIntent.putExtra("change", 3);
        bCaster.sendBroadcast(thermostatInProgressIntent);

        try {
            // A plain write with no output index, unlike the writeMulti call used for multi-output
            // devices.
            GPIOrderManager.getInstance(getContext()).write(device, action);

            final LogEntry log = new LogEntry();
            log.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE;

            log.status = action;
            log.deviceType = device.type;
            device.status = action;
            device.lastActivity = device.lastChange = log.datetime;

            //Save device
            DatabaseManager.getInstance(getContext()).saveDevice(device);

            DeviceManager.getInstance(getContext()).performAction(device.uid, action, null, null);

            //Send push notification
            PushNotification pushNotification = new PushNotification();
            pushNotification.log = log;
            pushNotification.device = device;
            pushNotification.broadcast(getContext());

            thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            thermostatInProgressIntent.putExtra("uid", device.uid);
            thermostatInProgressIntent.putExtra("change", 0);
            bCaster.sendBroadcast(thermostatInProgressIntent);

        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            throw new FailureDeviceActionException("Failed enabling switcher via BLE");
        }
    }
    /**
     * Writes programming state 1 or 0 over BLE, then mirrors enabled and automatic onto the local
     * Device, the remote record, the database and a push notification. Unlike sendActionViaBLE, it
     * broadcasts change 4 when the Bluetooth write fails, before throwing.
     */
    private void setModeViaBLE(final Device device, final boolean enabled, final boolean automatic) throws FailureDeviceActionException, InterruptedException
    {
        //broadcast
        broadcast.BroadcastHelper bCaster = broadcast.BroadcastHelper.getInstance(getContext());
        Intent thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        thermostatInProgressIntent.putExtra("uid", device.uid);
        thermostatInProgressIntent.putExtra("change", 3);
        bCaster.sendBroadcast(thermostatInProgressIntent);

        try {
            GPIOrderManager.getInstance(getContext()).writeProgrammingState(device, enabled ? 1 : 0);

            device.thermostatEnabled = enabled;
            device.thermostatAutomatic = automatic;
            // Status follows the enabled flag, true giving 1 and false giving 0, and the log below
            // records this value rather than the raw action passed to execute.
            device.status = !enabled ? 0 : 1;
            DeviceManager manager = DeviceManager.getInstance(getContext());

            try {
                // Only uid and the two thermostat flags are set on this UnsupportedDevice, so
                // updateDevice receives just the mode change. Its failures are printed and do not
                // stop the local save and notification.
                UnsupportedDevice gdevice = new UnsupportedDevice();
                gdevice.uid = device.uid;
                gdevice.thermostatEnabled = enabled;
                gdevice.thermostatAutomatic = automatic;
                manager.updateDevice(gdevice);
            } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | DeviceManager.EnableRemoteWithoutBrainException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException | LocationManager.RoomNotExistsException e) {
                e.printStackTrace();
            }


            final LogEntry log = new LogEntry();
            log.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE;
            log.status = device.status;
            // Log type and device type are fixed here rather than taken from the device, unlike
            // sendActionViaBLE.
            log.deviceType = DeviceType.PLUG;
            device.lastActivity = device.lastChange = log.datetime;
            DatabaseManager.getInstance(getContext()).saveDevice(device);

            //Send push notification
            PushNotification pushNotification = new PushNotification();
            pushNotification.log = log;
            pushNotification.device = device;
            pushNotification.broadcast(getContext());

            thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            thermostatInProgressIntent.putExtra("uid", device.uid);
            thermostatInProgressIntent.putExtra("change", 0);
            bCaster.sendBroadcast(thermostatInProgressIntent);

        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            thermostatInProgressIntent.putExtra("uid", device.uid);
            thermostatInProgressIntent.putExtra("change", 4);
            bCaster.sendBroadcast(thermostatInProgressIntent);
            throw new FailureDeviceActionException("Failed " + (enabled ? "enabling" : "disabling") + " device via BLE");
        }
    }

    /**
     * Starts the mode change through performDeviceAction and blocks the calling thread until the
     * change is confirmed, rejected or 30 seconds pass. Confirmation comes either from a broadcast
     * whose action equals the returned uniq_id or from a device-info read that a Timer starts 3
     * seconds after registration. Only a final value of 999 throws; any other value leads to the
     * change-0 broadcast.
     */
    private void setModeViaAPI(final Device device, final boolean enabled, final boolean automatic) throws FailureDeviceActionException, com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException, DeviceManager.DeviceNotConnectedToInternetException, DeviceManager.ActiveBrainNotAvailableException
    {
        try
        {
            Intent thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            thermostatInProgressIntent.putExtra("uid", device.uid);
            thermostatInProgressIntent.putExtra("change", 2);
            broadcast.BroadcastHelper bCaster = broadcast.BroadcastHelper.getInstance(getContext());
            bCaster.sendBroadcast(thermostatInProgressIntent);
            DeviceManager deviceManager = DeviceManager.getInstance(getContext());
            // The returned id becomes the IntentFilter action below, so only a broadcast on
            // exactly that id reaches pushReceiver.
            String uniq_id = deviceManager.performDeviceAction(0, device.uid, enabled, automatic);
            // 30 = change confirmed, 999 = change failed
            final int[] received = new int[1];

            // Sets 30 under the array's monitor and then notifies, so a caller already waiting
            // wakes at once with a confirmation.
            final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent receivedIntent) {
                    synchronized (received)
                    {
                        received[0] = 30;

                        received.notify();


                    }
                }
            };

            bCaster.registerReceiver(pushReceiver, new IntentFilter(uniq_id));

            //3 sec push wait
            Timer pushWaitTime = new Timer();
            // After 3 seconds the receiver is removed whether or not it fired. The state check
            // then runs on a new thread, so the lookup does not run on the Timer's own thread.
            pushWaitTime.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Any IllegalArgumentException from unregistering is ignored, so the state
                        // check below still runs.
                        bCaster.unregisterReceiver(pushReceiver);
                    } catch (IllegalArgumentException e)
                    {
                        //no receiver, do nothing
                    }

                    new Thread(() -> {
                        try {
                            Device dd = deviceManager.getDeviceInfo(device.uid);
                            synchronized (received)
                            {
                                // Confirms only when both flags match the request. For example, a
                                // request of enabled true and automatic false against a device
                                // reading enabled true and automatic true yields 999.
                                if (dd.thermostatEnabled == enabled && dd.thermostatAutomatic == automatic)
                                    received[0] = 30;
                                else
                                {
                                    received[0] = 999;
                                }
                                received.notify();
                            }
                        } catch (DeviceTypeNotSupportedException | com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                            e.printStackTrace();
                            // A failed lookup counts as a rejection, so the waiting caller is
                            // woken to throw instead of waiting out the full 30 seconds.
                            synchronized (received) {
                                received[0] = 999;
                                received.notify();
                            }
                        }
                    }).start();
                }
            }, TimeUnit.SECONDS.toMillis(3));

            synchronized (received){
                try {
                    // Waits at most 30 seconds; an interrupt is printed, and the result is then
                    // read as it stands.
                    received.wait(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only 999 is treated as failure. received[0] starts at 0, so a wait that ends
                // with no notify falls through to the change-0 broadcast just like a confirmation.
                if (received[0] == 999 )
                {
                    throw new FailureDeviceActionException("Failed enabling via API");
                }
                thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                thermostatInProgressIntent.putExtra("uid", device.uid);
                thermostatInProgressIntent.putExtra("change", 0);
                bCaster.sendBroadcast(thermostatInProgressIntent);
            }

        }
        catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException | ReservationManager.ReservationNotExistException | DeviceManager.DeviceActionNotAllowedException fix) {
            // These API errors become FailureDeviceActionException, which execute catches in order
            // to fall back to BLE.
            fix.printStackTrace();
            throw new FailureDeviceActionException("Failed enabling via API");
        }
    }

    @Override
    public void execute(final Device device, final int action)
            throws PolicyDeviceActionManager.ReservationRestrictionInflictedException,
            PolicyDeviceActionManager.BarrierRestrictionInflictedException,
            FailureDeviceActionException {
        // Runs before any transport, so a thrown restriction exception stops the method before
        // either path is tried.
        super.execute(device, action);

        try {
            final int method = getCommunicationMethod(device);

            // 1 means API; any other method, or a failed API call, falls back to BLE
            if (method == 1) {
                try {
                    // Non-zero enables the plug and 0 disables it, so action 2 gives
                    // setModeViaAPI(device, true, false) and action 0 gives setModeViaAPI(device,
                    // false, false).
                    if (device.type == DeviceType.PLUG_30)
                        setModeViaAPI(device, action != 0, false);
                    else if (device.type == DeviceType.PLUG_30_SECURITY)
                        sendActionViaAPI(device, action);
                    // Also reached when the type is neither PLUG_30 nor PLUG_30_SECURITY; in that
                    // case no command has been sent.
                    return;
                } catch (DeviceManager.DeviceNotConnectedToInternetException | DeviceManager.ActiveBrainNotAvailableException | com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                } catch (FailureDeviceActionException e) {
                    e.printStackTrace();
                }
            }
            // The BLE fallback repeats the same type split as the API branch, and runs when the
            // method is not 1 or the API call threw.
            if (device.type == DeviceType.PLUG_30)
                setModeViaBLE(device, action != 0, false);
            else if (device.type == DeviceType.PLUG_30_SECURITY)
                sendActionViaBLE(device, action);
            return;
        }

        catch (InterruptedException ex)
        {
            // Only setModeViaBLE declares InterruptedException; it is converted so that callers
            // see the same exception type as for other failures.
            throw new FailureDeviceActionException("Failed enabling device");
        }
    }
}
