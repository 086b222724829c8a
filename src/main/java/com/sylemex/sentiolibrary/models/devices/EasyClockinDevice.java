/*
 * Defines the clock-in beacon device type. Most overrides return fixed support levels, and the
 * real work is in enable, waitForSubscription and linkDevice. enable starts beacon monitoring
 * directly when the location has clock-ins enabled and its subscription check passes. Otherwise it
 * sends a BLE order and blocks for up to 30 seconds on a one-slot int array filled by a
 * BleFinishReceiver. On success it starts monitoring and calls waitForSubscription, which queues
 * an API request and blocks on a list filled by ResultListCallback before storing or removing the
 * beacon subscription. linkDevice validates and links the device, adopts the first device found
 * and pushes default radio settings to it.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.MaxConnectionsReachedException;
import com.sylemex.sentiolibrary.exceptions.NeedsInternetConnectionDeviceActionException;
import com.sylemex.sentiolibrary.managers.ClockinManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;

import app.bluetooth.scan.BluetoothHelpers;

import api.ApiResult;
import api.RequestQueue;

import app.data.ApiRequest;
import app.data.ClockInRecord;
import app.data.CursorTrigger;

import app.device.BleFinishReceiver;
import app.device.ConfiguringMessageRunnable;
import app.device.GarageDoorEfr32Device;
import app.device.LinkProgressMessage;
import app.device.LinkingRunnable;

import broadcast.BroadcastHelper;

import device.ui.ConnectingDialogFragment;

import database.CalendarUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the garage-door EFR32 device and uses its sendBleOrder, its mBluetoothLeService and
 * the parent getTxPowerValue as a fallback.
 */
public class EasyClockinDevice extends GarageDoorEfr32Device {

    public static final int DEFAULT_CODE2 = 0;

    public EasyClockinDevice() {
        super();
        // Sets both the current and the original type to the clock-in type, so a new instance
        // reports this type before any parsing happens.
        type = originalType = DeviceType.EFR32_CHECKEA;
    }

    @Override
    public String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_easy_clockin);

    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.global_device_type_easy_clockin);
    }

    @Override
    public String getDeviceStatus(Context context) {
        return null;
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.icon_beacon;
    }

    @Override
    public int getDeviceIconStatus(int status) {
        return R.drawable.icon_beacon;
    }

    @Override
    public DeviceInfo.SupportLevel supportsOTAUpdates() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAdvancedSettings() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsPushButton() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDoubleStateButton() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTripleStateButton() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsIconStatus() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalize() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    /**
     * Action values 0, 2, 3 and 4 allow no device types, while 1 and any other value allow only
     * this clock-in type. For example, action 2 gives an empty array and action 9 gives a
     * one-element array.
     */
    @Override
    public DeviceType[] getAllowedTypes(int action) {
        switch (action){
            case 0:
                return new DeviceType[0];
            case 1:
                return new DeviceType[]{DeviceType.EFR32_CHECKEA};
            case 2:
                return new DeviceType[0];
            case 3:
                return new DeviceType[0];
            case 4:
                return new DeviceType[0];
        }
        return new DeviceType[]{DeviceType.EFR32_CHECKEA};
    }

    @Override
    public boolean supportsAutoConnect() {
        return false;
    }

    @Override
    public boolean checkMakeGroup(Context context) {
        return false;
    }

    @Override
    public DeviceInfo.SupportLevel supportsClockins() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBrainReset() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBleReset() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNFCListUpdate() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsUpdateTime() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    /**
     * Validation here only means a factory reset. The dialog text goes out first, and then
     * progress[0] goes up by one, so the caller must pass an array of at least length one. The
     * method returns true unless resetFactory throws.
     */
    @Override
    public boolean validate(
            Context context,
            ContentValues contentValues,
            int[] progress) throws FailureDeviceActionException {
        sendDialogUpdate(context, "Reset factory");
        resetFactory(context);
        progress[0]++;
        return true;
    }

    /**
     * There are two routes, server-side monitoring or a BLE enable order. Either one ends with
     * BeaconManager monitoring this device together with its trigger cursor.
     */
    @Override
    public void enable(Context context) throws FailureDeviceActionException {
        Location local = Location.getLocation(context, locUid);
        // If the location has no features object, integration is null and the code goes straight
        // to the BLE route.
        Boolean integration = local.features != null ? local.features.hasClockins : null;
        if (integration != null && integration) {
            try {
                ClockinManager.getInstance(context)
                    .checkSubscription(locUid);
                CursorTrigger cursor = Trigger.getForDevice(context, this);
                BeaconManager manager = BeaconManager.getInstance(context);
                manager.startMonitoring(this, cursor);
                return;
            } catch (ClockinManager.SubscriptionNotExistsException e) {
                e.printStackTrace();
                throw new FailureDeviceActionException(e);
            } catch (ClockinManager.UnknownErrorException e) {
                e.printStackTrace();
            } catch (ClockinManager.RemoteClockinNotAllowedException e) {
                e.printStackTrace();
            } catch (ClockinManager.LocationNotExistsException e) {
                e.printStackTrace();
            }
        }
        // Falls back to enabling the device over BLE
        CursorTrigger cursor = Trigger.getForDevice(context, this);
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        // Announces change 3 for this uid before the order is sent. Each failure branch below
        // announces change 4 before it throws.
        intent.putExtra("change", 3);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        broadcastHelper.sendBroadcast(intent);
        // The slot starts at 999. If nothing writes to it before the wait ends, the 999 is read
        // below as a failed enable.
        final int[] result = new int[]{999};
        BleOrderSession bleSession = new BleOrderSession(context);
        bleSession.orderType = 2;
        bleSession.action = 10;
        bleSession.data = BluetoothHelpers.encodeIntBytes(4, 1);
        // The device's own BLE service replaces the session's only when this device already holds
        // one.
        if (mBluetoothLeService != null) {
            bleSession.bluetoothService = mBluetoothLeService;
        }
        // sendBleOrder returns the broadcast action name that the receiver is then registered for,
        // so the answer can be matched to this order.
        String broadcastFilter = this.sendBleOrder(bleSession);
        BleFinishReceiver receiver = new BleFinishReceiver(broadcastHelper, result);
        broadcastHelper.registerReceiver(receiver, new IntentFilter(broadcastFilter));
        synchronized (result) {
            try {
                // Waits for at most 30 seconds. An interrupt forces the slot back to 999, so it
                // counts the same as a timeout.
                result.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
                result[0] = 999;
            }
            // Each of the three codes 999, 997 and 996 gets its own exception after the same
            // change-4 broadcast. Any other value counts as success.
            if (result[0] == 999) {
                intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                intent.putExtra("uid", uid);
                intent.putExtra("change", 4);
                broadcastHelper.sendBroadcast(intent);
                throw new FailureDeviceActionException("Failed enabling device");
            } else if (result[0] == 997) {
                intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                intent.putExtra("uid", uid);
                intent.putExtra("change", 4);
                broadcastHelper.sendBroadcast(intent);
                throw new NeedsInternetConnectionDeviceActionException("Needs internet connection for this action");
            } else if (result[0] == 996) {
                intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                intent.putExtra("uid", uid);
                intent.putExtra("change", 4);
                broadcastHelper.sendBroadcast(intent);
                throw new MaxConnectionsReachedException();
            } else {
                // Monitoring starts before the subscription is fetched, and the current UTC time
                // is passed on to label the request.
                BeaconManager.getInstance(context)
                    .startMonitoring(this, cursor);
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("utc"));
                this.waitForSubscription(context, calendar);
            }
        }
    }

    /**
     * Asks the server for this device's clock-in subscription and blocks until an answer arrives
     * or 30 seconds pass. Successful results are turned into a subscription on BeaconManager.
     * Error results end the method with a FailureDeviceActionException.
     */
    public void waitForSubscription(
            Context context,
            Calendar calendar) throws FailureDeviceActionException {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        ApiRequest request = new ApiRequest(0);
        request.putParams(params);
        request.nonce = "DEFAULT_ERROR_HANDLER";
        // The label is the calendar time written in UTC with a fixed 19-character pattern, so it
        // does not depend on the phone's time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("utc"));
        String strDate = df.format(calendar.getTime());
        request.label = strDate;
        request.enqueue(context);
        RequestQueue queue = RequestQueue.getInstance(context);
        final ArrayList<ApiResult> results = new ArrayList<>();
        ResultListCallback callback = new ResultListCallback(results);
        // The callback is added after enqueue, so the queue run it starts sends this request.
        queue.addCallback(callback);
        synchronized (results) {
            try {
                // The wait is skipped if results already arrived and is capped at 30 seconds; it
                // otherwise returns on notify from ResultListCallback or on interruption.
                if (results.isEmpty()) {
                    results.wait(TimeUnit.SECONDS.toMillis(30));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If no result arrived in time, the method returns quietly and leaves any existing
            // subscription as it is.
            if (results.isEmpty()) {
                return;
            }
            // Results are handled in order. The first error result throws and stops the loop, but
            // subscriptions set by earlier success results stay in place.
            for (ApiResult result : results) {
                if (result.state == 2) {
                    ClockInRecord record = new ClockInRecord();
                    try {
                        // If the tag is not valid JSON, the error is printed and the record as
                        // first built is still turned into a subscription below.
                        record.fromJson(new JSONObject(result.tag));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BeaconManager manager = BeaconManager.getInstance(context);
                    manager.setSubscription(this, record.toSubscription(context));
                } else if (result.state == 4) {
                    int error = result.errorCode;
                    if (error == 203) {
                        throw new FailureDeviceActionException("Device not exists");
                    } else if (error == 215) {
                        BeaconManager manager = BeaconManager.getInstance(context);
                        manager.removeSubscription(this);
                        throw new FailureDeviceActionException("Subscription not configured");
                    } else {
                        throw new FailureDeviceActionException("There was an error");
                    }
                }
            }
        }
    }

    @Override
    public boolean isDeviceGroupable(Context context, Device device) {
        return false;
    }

    @Override
    public DeviceInfo.SupportLevel supportsActivityRecognitionSetting() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsGowayLockConfiguration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsExtender() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAccelerometer() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsKnockTest() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsCalibration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTimer() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLostSignalAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsCalibrationAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsControlAccessDisable() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsEntryExitSetting() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsProximityChange() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsConsumption() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUses() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsMovementConfiguration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAccessLevels() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsButtonType() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsFactoryReset() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryRead() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUsesAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    /**
     * Both getEvents and getActions throw UnsupportedOperationException instead of returning an
     * empty map, so callers must check the device type before asking.
     */
    @Override
    public HashMap<String, Integer> getEvents(Context context) {
        throw new UnsupportedOperationException("Device has not events");
    }

    @Override
    public HashMap<String, Integer> getActions(Context context) {
        throw new UnsupportedOperationException("Device has not actions");
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDeviceActivity() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemovePermissions() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    /**
     * Returns null, not an empty array, so callers must check for null before looping.
     */
    @Override
    public ButtonType[] getAllowedButtonTypes() {
        return null;
    }

    @Override
    public ButtonType getDefaultButtonType() {
        return ButtonType.UNKNOWN;
    }

    /**
     * Chooses the power by ordinal: 0 gives 27, 1 gives 50 and 2 gives 90. Any later antenna size
     * uses the parent's value, and enc is only passed on to that parent call.
     */
    @Override
    public int getTxPowerValue(AntennaSize size, boolean enc) {
        int factor;
        switch (size.ordinal()) {
            case 0:
                factor = 27;
                break;
            case 1:
                factor = 50;
                break;
            case 2:
                factor = 90;
                break;
            default:
                factor = super.getTxPowerValue(size, enc);
                break;
        }
        return factor;
    }

    /**
     * Steps run in order: validate against the room, store the origin key, locate, link, adopt the
     * first device found, clear its kit, set default radio values and write the tx power to the
     * device, then persist and cache. Every failure reaches the caller as a
     * FailureDeviceActionException.
     */
    @Override
    public void linkDevice(
            Context context,
            final ConnectingDialogFragment dialog,
            int discoverTime) throws FailureDeviceActionException {
        try {
            DeviceLinkManager
                    .getInstance(context)
                    .validateDevice(this, Room.getByUid(context, roomUid));
            DeviceManager manager = DeviceManager.getInstance(context);
            manager.updateOriginKey(uid, origin, bluetoothKey);
            // Dialog progress messages are posted to the main looper, so they run on the UI thread
            // while this method keeps blocking on its own thread.
            new Handler(Looper.getMainLooper())
                    .post(new LinkProgressMessage(context, dialog, 3));
            GPIOrderManager gpiOrderManager = GPIOrderManager.getInstance(context);
            gpiOrderManager.locate(this, 4);
            new Handler(Looper.getMainLooper()).post(
                    new LinkingRunnable(
                            context,
                            dialog,
                            1));
            // An empty list throws a plain Exception, which the outer catch wraps into a
            // FailureDeviceActionException.
            ArrayList<Device> found = manager.linkDevice(this, discoverTime);
            if (found.isEmpty()) {
                throw new Exception("No devices linked");
            }
            // Only the first linked device is used, and its JSON is parsed into this object,
            // replacing its fields.
            Device dev = found.get(0);
            JSONObject obj = dev.toJSONObject();
            parse(obj);
            DatabaseManager db = DatabaseManager.getInstance(context);
            ContentValues values = new ContentValues();
            // Clears kit_uid for this uid only, through the one-element array passed to
            // updateDevices.
            values.put("kit_uid", "");
            db.updateDevices(values, new String[]{uid});
            new Handler(Looper.getMainLooper()).post(
                    new ConfiguringMessageRunnable(
                            context,
                            dialog,
                            0));
            // Defaults are set on the object before the BLE write: no extender, a large or medium
            // antenna power chosen by CalendarUtils, beacon on, timer 1 and entry access.
            extender = 0;
            boolean large = CalendarUtils.useLargeAntenna();
            AntennaSize size = large ? AntennaSize.LARGE : AntennaSize.MEDIUM;
            txpower = getTxPowerValue(size, false);
            beacon = Boolean.TRUE;
            timer = 1;
            accessType = AccessType.ENTRY;
            try {
                // extender was just set to 0, so the flag passed here is always false.
                gpiOrderManager.setTxPower(this, extender == 1, txpower);
            } catch (Exception e) {
                // On failure the link is disconnected before the error is wrapped, and the outer
                // catch then wraps it a second time.
                gpiOrderManager.disconnect(this);
                throw new FailureDeviceActionException(e);
            }
            // The device is saved through DeviceManager first and then cached locally, and neither
            // step runs if setTxPower failed.
            manager.updateDevice(this);
            cache(context);
        } catch (Exception e) {
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }
}
