/*
 * Carries out an integer action on one output of a multi-output device. When the inherited
 * communication method is 1 it tries the inherited API path first. Otherwise, or when that attempt
 * throws one of the caught exceptions, it writes over BLE through writeMulti, using the device's
 * multiIndex. After a successful BLE write it updates the Device object, saves it, reports the
 * action through DeviceManager, broadcasts a push notification and sends a final progress
 * broadcast for the same uid.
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

class GenericMultiDeviceAction extends DeviceAction
{
    public GenericMultiDeviceAction(final Context context)
    {
        super(context);
    }

    /**
     * Sends change 3 for the uid before touching Bluetooth and change 0 only after every later
     * step succeeds. If writeMulti throws, the device is not modified or saved, no change 0
     * follows, and the Bluetooth error is rethrown as FailureDeviceActionException.
     */
    private void sendActionViaBLE(final Device device, final int action) throws FailureDeviceActionException
    {
        broadcast.BroadcastHelper bCaster = broadcast.BroadcastHelper.getInstance(getContext());
        Intent thermostatInProgressIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        thermostatInProgressIntent.putExtra("uid", device.uid);
        thermostatInProgressIntent.putExtra("change", 3);
        bCaster.sendBroadcast(thermostatInProgressIntent);

        try {
            // The hardware write comes first so that status, timestamps and the database row
            // change only once the write has returned; multiIndex selects which output of the unit
            // receives the action.
            GPIOrderManager.getInstance(getContext()).writeMulti(device, action, device.multiIndex);

            final LogEntry log = new LogEntry();
            log.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE;
            log.status = action;
            log.deviceType = device.type;
            device.status = action;
            // Both device timestamps take the new log entry's datetime, so the saved device and
            // the notified log carry the same moment.
            device.lastActivity = device.lastChange = log.datetime;

            //Save device
            DatabaseManager.getInstance(getContext()).saveDevice(device);

            // Reports the applied action for this uid only after the local save, passing null for
            // the last two arguments.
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
            throw new FailureDeviceActionException("Failed enabling via BLE");
        }
    }

    @Override
    public void execute(final Device device, final int action)
            throws PolicyDeviceActionManager.ReservationRestrictionInflictedException,
            PolicyDeviceActionManager.BarrierRestrictionInflictedException,
            FailureDeviceActionException
    {
        // Runs before any transport, so if it throws one of the declared restriction exceptions,
        // neither API nor BLE is tried.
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
        // Reached when the method is not 1 or when the API attempt threw; a BLE failure reaches
        // the caller as FailureDeviceActionException.
        sendActionViaBLE(device, action);
    }
}
