/*
 * Runs lock actions on GowayLock devices. It tries the API path first when getCommunicationMethod
 * picks it, and falls back to Bluetooth when that path fails. The Bluetooth path sends the lock
 * command and reports the channel value and the new status to DeviceManager. It then reloads the
 * device, saves it locally and broadcasts a push notification with a lock log entry.
 */
package com.sylemex.sentiolibrary.device_actions;

import android.content.Context;
import android.content.Intent;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;

import broadcast.BroadcastHelper;

class EasyLockAction extends DeviceAction {

    public EasyLockAction(Context context) {
        super(context);
    }

    private void sendActionViaBLE(Device d, final int action) throws FailureDeviceActionException {
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", d.uid);
        intent.putExtra("change", 3);
        BroadcastHelper.getInstance(getContext()).sendBroadcast(intent);
        try {
            // Maps the action code to a lock command: 4 becomes 5, 1 becomes 2 and every other
            // value becomes 1, so action 0 sends command 1.
            int command = action == 4 ? 5 : action == 1 ? 2 : 1;
            double channelValue = GPIOrderManager.getInstance(getContext()).lockDoor(d, command, 0);
            final LogEntry log = new LogEntry();
            log.logType = LogEntry.LogType.LOG_WRITE_OPEN_CLOSE_LOCK;
            // Action 4 is recorded as status 1 in the log and on the device, and other actions are
            // recorded as given.
            log.status = action == 4 ? 1 : action;
            log.deviceType = Device.DeviceType.GOWAY_LOCK;
            d.status = (Integer) log.status;
            d.lastActivity = d.lastChange = log.datetime;
            DeviceManager deviceManager = DeviceManager.getInstance(getContext());
            // The channel value returned by lockDoor is truncated to int and reported in its own
            // call, before the status.
            deviceManager.performAction(d.uid, null, null, (int) channelValue);
            if (action == 4)
                d.status = 1;
            deviceManager.performAction(d.uid, d.status, null, null);
            Device reloadedD;
            // A failed reload is only logged. The command and status report have already gone out,
            // so the method returns normally with no local save or notification.
            try {
                reloadedD = deviceManager.getDeviceInfo(d.uid);
                DatabaseManager.getInstance(getContext()).saveDevice(reloadedD);
                PushNotification n = new PushNotification();
                n.log = log;
                n.device = reloadedD;
                n.broadcast(getContext());
            } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException | DeviceTypeNotSupportedException e) {
                e.printStackTrace();
            }
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException | GPIOrderManager.BatteryLowException | GPIOrderManager.LockerAlreadyClosedException | GPIOrderManager.DeviceNotCalibratedException | GPIOrderManager.DoorOpenedException | GPIOrderManager.ErrorActionLockException e) {
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }
    
    @Override
    public void execute(Device d, int action) throws PolicyDeviceActionManager.ReservationRestrictionInflictedException, PolicyDeviceActionManager.BarrierRestrictionInflictedException, FailureDeviceActionException {
        super.execute(d, action);
        if (getCommunicationMethod(d) == 1) {
            try {
                sendActionViaAPI(d, action);
                return;
            } catch (DeviceManager.DeviceNotConnectedToInternetException | DeviceManager.ActiveBrainNotAvailableException | FailureDeviceActionException e) {
                e.printStackTrace();
                // Do NOT return here so the code will fallback to BLE
            }
        }
        sendActionViaBLE(d, action);
    }
}
