/*
 * Runs actions on devices that ActionManager maps to no specialised action class. It uses the API
 * path when getCommunicationMethod returns 1, and Bluetooth otherwise or when the API path fails.
 * The Bluetooth path writes the value, updates the device's status and timestamps, and saves it
 * locally. It then reports the action to DeviceManager and broadcasts a push notification, between
 * change broadcasts 3 and 0.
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
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;

import broadcast.BroadcastHelper;

class GenericDeviceAction extends DeviceAction {

    public GenericDeviceAction(Context context) {
        super(context);
    }

    private void sendActionViaBLE(Device d, final int action) throws FailureDeviceActionException {
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", d.uid);
        intent.putExtra("change", 3);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(getContext());
        broadcastHelper.sendBroadcast(intent);
        try {
            // Devices that report limited access control as NOT_SUPPORTED get the action code
            // itself. Any other support level gets 1, so action 0 still writes 1 there.
            GPIOrderManager.getInstance(getContext()).write(d, d.supportsLimitedAccessControl() == DeviceInfo.SupportLevel.NOT_SUPPORTED ? action : 1);
            final LogEntry le = new LogEntry();
            le.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE;
            le.status = action;
            le.deviceType = d.type;
            d.status = (Integer) le.status;
            d.lastActivity = d.lastChange = le.datetime;
            // The device is saved locally with its new status and timestamps before performAction
            // reports the action to DeviceManager.
            DatabaseManager.getInstance(getContext()).saveDevice(d);
            DeviceManager.getInstance(getContext()).performAction(d.uid, action, null, null);

            PushNotification n = new PushNotification();
            n.log = le;
            n.device = d;
            n.broadcast(getContext());
            intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent.putExtra("uid", d.uid);
            intent.putExtra("change", 0);
            broadcastHelper.sendBroadcast(intent);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            throw new FailureDeviceActionException("Failed enabling switcher via BLE");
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
