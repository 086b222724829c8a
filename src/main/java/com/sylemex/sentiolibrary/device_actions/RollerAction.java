/*
 * Executes a single integer action on a device, trying the inherited API path when the inherited
 * communication method is 1. Otherwise, or if that attempt throws one of the caught exceptions, it
 * writes the action over BLE. The BLE path sends change 3 for the uid, writes, updates the
 * Device's status and timestamps, saves it, reports the action through DeviceManager, broadcasts a
 * push notification and finally sends change 0.
 */
package com.sylemex.sentiolibrary.device_actions;

import android.content.Context;
import android.content.Intent;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;

class RollerAction extends DeviceAction
{
    public RollerAction(final Context context)
    {
        super(context);
    }


    /**
     * A Bluetooth failure from write stops the sequence before any device field changes and
     * surfaces as FailureDeviceActionException, leaving change 3 as the last broadcast for this
     * uid.
     */
    private void sendActionViaBLE(final Device device, final int action) throws FailureDeviceActionException
    {
        broadcast.BroadcastHelper bCaster = broadcast.BroadcastHelper.getInstance(getContext());
        Intent thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        thermostatInProgressIntent.putExtra("uid", device.uid);
        thermostatInProgressIntent.putExtra("change", 3);
        bCaster.sendBroadcast(thermostatInProgressIntent);

        try {
            // The write comes before the status update so that the Device object and database
            // change only once the hardware call returned without throwing.
            GPIOrderManager.getInstance(getContext()).write(device, action);

            final LogEntry log = new LogEntry();
            // Logged as LOG_WRITE_MULTIPLE_OPEN_CLOSE with the raw action as its status.
            log.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE;
            log.status = action;
            log.deviceType = device.type;
            device.status = action;
            // Both timestamps take the log entry's datetime, so the saved device and the pushed
            // log show the same moment.
            device.lastActivity = device.lastChange = log.datetime;

            //Save device
            DatabaseManager.getInstance(getContext()).saveDevice(device);

            // Reports the applied action for this uid after the local save, passing null for the
            // last two arguments.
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

    @Override
    public void execute(final Device device, final int action)
            throws PolicyDeviceActionManager.ReservationRestrictionInflictedException,
            PolicyDeviceActionManager.BarrierRestrictionInflictedException,
            FailureDeviceActionException
    {
        // Runs before any transport, so a thrown restriction exception means neither API nor BLE
        // is attempted.
        super.execute(device, action);

        final int method = getCommunicationMethod(device);

        // 1 means API; any other method, or a failed API call, falls back to BLE
        if (method == 1) {
            try {
                sendActionViaAPI(device, action);
                return;
            } catch (DeviceManager.DeviceNotConnectedToInternetException | DeviceManager.ActiveBrainNotAvailableException | FailureDeviceActionException e) {
                e.printStackTrace();
            }
        }
        // Reached when the method is not 1 or when the API attempt threw; a BLE failure propagates
        // to the caller.
        sendActionViaBLE(device, action);
    }
}
