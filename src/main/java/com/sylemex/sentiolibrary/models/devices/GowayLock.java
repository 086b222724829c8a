/*
 * Models a door lock device: it reports its state from a status bit field, builds its list card,
 * declares which features it supports, and runs lock and unlock actions. openLock and closeLock
 * choose a route from the communication method. One route drives the lock directly through
 * GPIOrderManager (actionViaGpio). The other posts to the backend (actionViaApi) and blocks on a
 * shared int array until ActionResponseListener or the error callback writes a result code. Both
 * routes send a BROADCAST_CHANGE_VERIFIED intent with the device uid and a change code, and
 * failures surface as the FailureDeviceActionException subclasses declared here. linkDevice runs
 * the pairing sequence and saves the result.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import broadcast.BroadcastHelper;

import app.location.ResponseCallback;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.models.Trigger;

import compat.DeviceIcons;

import app.data.TriggerUpdater;

import database.MainApplication;

import app.device.ConfigStatusUpdater;
import app.device.LinkStatusRunnable;
import app.device.LinkingStatusRunnable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;

public class GowayLock extends Device {

    /**
     * Action code for closing, passed to actionViaGpio and actionViaApi; getActions maps the
     * lock-closed label to this same value.
     */
    public static final int CLOSE = 0x0;

    /**
     * Thrown when the GPIO layer reports an action error or the API returns a result code other
     * than 30, 999, 15, 16 or 17.
     */
    public static class LockActionFailedException extends FailureDeviceActionException {

        public LockActionFailedException() {
            super("Failed to execute Easy Lock action");
        }
    }

    /**
     * The level comes from the battery field on the GPIO path and from res[1] when the API returns
     * code 17.
     */
    public static class BatteryLowException extends FailureDeviceActionException {

        public final int batteryLevel;

        public BatteryLowException(int batteryLevel) {
            super("Battery level is " + batteryLevel);
            this.batteryLevel = batteryLevel;
        }
    }

    public static class LockerAlreadyClosed extends FailureDeviceActionException {

        public LockerAlreadyClosed() {
            super("Locker is already closed");
        }
    }

    public static class DoorOpenedException extends FailureDeviceActionException {

        public DoorOpenedException() {
            super("Door is opened");
        }
    }

    public static class DeviceNotCalibratedException extends FailureDeviceActionException {

        public DeviceNotCalibratedException() {
            super("Device is not calibrated");
        }
    }

    /**
     * Holds four counters, for openings and closings on a left and a right sensor; equals matches
     * only when all four counters are equal.
     */
    public static class IrCounter {

        public int leftOpenings;
        public int leftClosings;
        public int rightOpenings;
        public int rightClosings;

        @Override
        public boolean equals(Object object) {

            if (!(object instanceof IrCounter)) return false;

            IrCounter rightObject = (IrCounter) object;

            return this.leftOpenings == rightObject.leftOpenings
                    && this.leftClosings == rightObject.leftClosings
                    && this.rightClosings == rightObject.rightClosings
                    && this.rightOpenings == rightObject.rightOpenings;
        }

        @Override
        public String toString() {
            // Builds a four-line text: a left header, the left counts, a right header, the right
            // counts.
            return "--- IR Izquierdo ---\n"
                    + "Aperturas: " + leftOpenings + " Cierres: " + leftClosings + "\n"
                    + "--- IR Derecho ---\n"
                    + "Aperturas: " + rightOpenings + " Cierres: " + rightClosings;
        }
    }

    public Integer storedValue;

    public int closeCount;
    public int openCount;
    /** Opening setting of the lock, sent to the API as "opening". */
    public Integer lockOpening;

    /**
     * Fixes both type and originalType to GOWAY_LOCK, so a new instance always starts as a lock.
     */
    public GowayLock() {
        this.type = Device.DeviceType.GOWAY_LOCK;
        this.originalType = this.type;
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.global_device_type_lock);
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.ic_easy_lock;
    }

    /**
     * Codes 0, 1, 3 and 5 are the same ones getEvents uses for lock closed, door closed, door
     * opened and lock opened; code 2 also gets the opened-door icon, and unknown codes get an
     * empty icon.
     */
    @Override
    public int getDeviceIconStatus(int status) {

        switch (status) {
            case 2:
                return R.drawable.door_sensor_opened;
            case 3:
                return R.drawable.door_sensor_opened;
            case 1:
                return R.drawable.door_sensor_closed;
            case 0:
                return R.drawable.icon_lock;
            case 5:
                return R.drawable.icon_unlock;
            case 4:
                return R.drawable.senser;
            default:
                return R.drawable.empty_128;
        }
    }

    @Override
    public String getDeviceStatus(Context context) {

        StringBuilder deviceStatus = new StringBuilder();

        // Bit 2 means the door is open and returns only that label; otherwise the text starts with
        // the closed label and a comma. For example, status 1 gives closed, then
        // lock_status_opened in lower case, and status 3 returns just opened.
        if ((status & 2) == 2)
            return context.getString(R.string.opened);
        else
            deviceStatus.append(context.getString(R.string.closed)).append(", ");

        return deviceStatus.append(context.getString(((status & 1) == 1)
                ? R.string.lock_status_opened : R.string.lock_status_closed).toLowerCase()).toString();
    }

    @Override
    public boolean checkMakeGroup(Context context) {
        return true;
    }

    @Override
    public boolean isDeviceGroupable(Context context, Device device) {
        // Only beacon and plug devices of the two EFR32 types can be grouped with this lock.
        return device.type == Device.DeviceType.EFR32_EASY_BEACON
                || device.type == Device.DeviceType.PLUG_EFR32;
    }

    @Override
    public DeviceType[] getAllowedTypes(int action) {

        switch (action) {
            // For action 0, a lock whose kitUid equals its own uid allows no types; any other lock
            // allows only other locks. Actions 2 to 4 allow none.
            case 0:
                return kitUid.equals(uid)
                        ? new DeviceType[0] : new DeviceType[]{ DeviceType.GOWAY_LOCK };
            case 2:
            case 3:
            case 4:
                return new DeviceType[0];
            default:
                return new DeviceType[]{ DeviceType.GOWAY_LOCK };
        }
    }

    @Override
    public void buildUI(Context context, RecyclerView.ViewHolder viewHolder) {

        DeviceCardViewHolder holder = (DeviceCardViewHolder) viewHolder;

        View view = holder.itemView;
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // lastChange is read as UTC, so the relative time below is correct whatever the phone's
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("utc"));

        holder.description.setText(desc);

        Date lastChangeDate = null;

        // An empty lastChange, or the literal text "null", is shown as no changes.
        if (!lastChange.isEmpty() && !lastChange.equals("null")) {

            try {
                lastChangeDate = sdf.parse(lastChange);
            } catch (ParseException e) {

                // Fallback for values that use a 'T' between date and time and carry a
                // two-character suffix. The 'T' becomes a space and the last two characters are
                // cut before parsing again.
                String new_last_action = lastChange.replace('T', ' ');
                new_last_action = new_last_action.substring(0, new_last_action.length() - 2);

                try {
                    lastChangeDate = sdf.parse(new_last_action);
                } catch (ParseException exc) {
                    exc.printStackTrace();
                }
            }

            long now = new Date().getTime();
            // If both parse attempts fail, lastChangeDate stays null and the card shows no changes
            // rather than a time.
            if (lastChangeDate != null) {
                // A minimum resolution of 1000 ms means the span is given in whole seconds or
                // coarser units.
                CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(lastChangeDate.getTime(), now, 1000L, DateUtils.FORMAT_ABBREV_MONTH);
                holder.lastChangeText.setText(relativeTime);
            } else
                holder.lastChangeText.setText(context.getString(R.string.no_changes));

        } else
            holder.lastChangeText.setText(context.getString(R.string.no_changes));

        int deviceIcon = Device.getDeviceIcon(type);
        Object iconLock = DeviceIcons.lock;

        Drawable iconDrawable = DeviceIcons.IconLoader.getDrawable(context, deviceIcon);

        // The icon is chosen by device type through Device.getDeviceIcon, not by status, so the
        // card image does not change with the lock state.
        holder.icon.setImageDrawable(iconDrawable);

        View lockOpenClose = holder.lockOpenClose;
        lockOpenClose.setVisibility(View.VISIBLE);

        holder.deviceControl.setDevice(this);

        // Uses the same bit-field text as getDeviceStatus, so the card and any other caller show
        // matching wording.
        String deviceStatus = getDeviceStatus(context);
        holder.statusText.setText(deviceStatus);

        // Leaves 35 pixels of bottom padding under the card; the control, option and info views
        // are hidden, so only the status line and lock toggle stay visible.
        view.setPadding(0, 0, 0, 35);

        holder.statusText.setVisibility(View.VISIBLE);
        lockOpenClose.setVisibility(View.VISIBLE);
        holder.controlView.setVisibility(View.GONE);
        holder.optionView.setVisibility(View.GONE);
        holder.infoView.setVisibility(View.GONE);
    }

    @Override
    public SupportLevel supportsNotifications() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsRemote() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsProximityChange() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsAccelerometer() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsDoubleStateButton() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsCalibration() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsCalibrationAlert() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsRemoteOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsLocalOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    /**
     * Returns null rather than any SupportLevel value, so callers of this method must handle null.
     */
    @Override
    public SupportLevel supportsWifiVersion() {
        return null;
    }

    @Override
    public boolean supportsAutoConnect() {
        return true;
    }

    @Override
    public SupportLevel supportsDeviceActivity() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsTimer() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsWidget() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsBatteryRead() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsBatteryAlert() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsKnockTest() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsFactoryReset() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsAdvancedSettings() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsLocalize() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsEasyLockPower() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsNetworkSettings() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsGowayLockConfiguration() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsKnockTimeoutConfiguration() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsButtonType() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsRemovePermissions() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_lock);
    }

    /**
     * Event codes match the status values that getDeviceIconStatus turns into icons.
     */
    @Override
    public HashMap<String, Integer> getEvents(Context context) {
        HashMap<String, Integer> events = new HashMap<>();
        events.put(context.getString(R.string.door_opened), 3);
        events.put(context.getString(R.string.door_closed), 1);
        events.put(context.getString(R.string.lock_opened), 5);
        events.put(context.getString(R.string.lock_closed), 0);

        return events;
    }

    /**
     * Action codes 1 and 0 are the values openLock and closeLock pass down as the action.
     */
    @Override
    public HashMap<String, Integer> getActions(Context context) {
        HashMap<String, Integer> actions = new HashMap<>();
        actions.put(context.getString(R.string.lock_opened), 1);
        actions.put(context.getString(R.string.lock_closed), 0);

        return actions;
    }

    /**
     * Runs the action directly on the lock and then updates local state, cache, backend fields and
     * a push notification. Success falls through the whole try block, and any GPIOrderManager
     * failure is turned into one of this class's exceptions.
     */
    public void actionViaGpio(Context context, int action) throws FailureDeviceActionException {

        BroadcastHelper broadcastManager = BroadcastHelper.getInstance(context);

        // Change code 3 marks a GPIO attempt; actionViaApi sends 2, and 0 is sent after an API
        // success.
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", this.uid);
        intent.putExtra("change", 3);
        broadcastManager.sendBroadcast(intent);

        int gpioAction;

        // Maps app actions to GPIO orders: 4 becomes 5, 1 becomes 2, and everything else,
        // including CLOSE (0), becomes 1.
        if (action == 4)
            gpioAction = 5;
        else if (action == 1)
            gpioAction = 2;
        else
            gpioAction = 1;

        try {

            // lockDoor's return value is stored as the battery level. If lockDoor throws, battery
            // keeps its earlier value, and that earlier value is what BatteryLowException reports.
            battery = GPIOrderManager.getInstance(context).lockDoor(this, gpioAction, 0);

            LogEntry log = new LogEntry();
            log.logType = LogEntry.LogType.LOG_WRITE_OPEN_CLOSE_LOCK;
            // Action 4 is logged, and stored in status, as 1.
            log.status = (action == 4) ? 1 : action;
            log.deviceType = DeviceType.GOWAY_LOCK;

            status = (Integer) log.status;

            // lastActivity and lastChange both take the log's timestamp, so buildUI's last-change
            // text follows this action.
            lastActivity = lastChange = log.datetime;

            try {
                // An interrupted cache sync is ignored, and the backend updates and notification
                // below still run.
                cacheSync(context);
            } catch (InterruptedException e) {
                // interruption ignored
            }

            // Sends the battery first, then the status, so the status upload carries the value
            // just set from the log.
            actionMobile(context, "battery");

            if (action == 4)
                status = 1;

            actionMobile(context, "status");

            PushNotification pushNotification = new PushNotification();
            pushNotification.log = log;
            pushNotification.device = this;
            // The notification carries both the log entry and this device, and is broadcast
            // through the given context.
            pushNotification.broadcast(context);

        } catch (GPIOrderManager.UnknownErrorException
                | BluetoothManager.BluetoothInitializationException exception) {

            exception.printStackTrace();
            throw new FailureDeviceActionException(exception);
        } catch (GPIOrderManager.LockerAlreadyClosedException exception) {

            exception.printStackTrace();
            throw new LockerAlreadyClosed();
        } catch (GPIOrderManager.ErrorActionLockException exception) {

            exception.printStackTrace();
            throw new LockActionFailedException();
        } catch (GPIOrderManager.DoorOpenedException exception) {

            exception.printStackTrace();
            throw new DoorOpenedException();
        } catch (GPIOrderManager.DeviceNotCalibratedException exception) {

            exception.printStackTrace();
            throw new DeviceNotCalibratedException();
        } catch (GPIOrderManager.BatteryLowException exception) {

            exception.printStackTrace();
            throw new BatteryLowException((int) battery);
        }
    }

    /**
     * Posts the action to the backend and blocks for up to 30 seconds waiting for a result code in
     * res[0]. Code 30 is success. Code 999 means no usable answer: with secondTime false it
     * throws, and with secondTime true it falls back to actionViaGpio. Codes 15, 16 and 17 map to
     * specific exceptions, and any other code throws LockActionFailedException.
     */
    public void actionViaApi(Context context, int action, boolean secondTime) throws FailureDeviceActionException {

        BroadcastHelper broadcastManager = BroadcastHelper.getInstance(context);

        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", this.uid);
        intent.putExtra("change", 2);
        broadcastManager.sendBroadcast(intent);

        // res[0] is the result code and starts as 999 so that a timeout with no callback counts as
        // failure; res[1] carries the battery level used for code 17.
        final int[] res = new int[2];
        res[0] = 999;

        // Only action 1 uses the open wording; every other action, including 4, is described as
        // close.
        String message = "Failed to "
                + ((action == 1) ? context.getString(R.string.open) : context.getString(R.string.close))
                + " Easy Lock via API";

        try {

            JSONObject readSettingsRequest = new JSONObject();
            readSettingsRequest.put("uid", uid);
            readSettingsRequest.put("action", action);

            ActionRequest request = new ActionRequest(context.getString(R.string.api_url) + "/api/1.0/device/action",
                    readSettingsRequest,
                    new ActionResponseListener(this, broadcastManager, res, action),
                    new ResponseCallback(3, res),
                    context);

            // Enqueueing returns at once; the reply arrives on another thread, which is why the
            // code waits on res below.
            MainApplication.instance.enqueue(request);

        } catch (JSONException exception) {
            exception.printStackTrace();
            synchronized (res) {
                res[0] = 999;
                res.notify();
            }
        }

        synchronized (res) {
            try {
                // Wait for the request's result code in res[0]
                res.wait(TimeUnit.SECONDS.toMillis(30));

                // 30 is the success code: the change-0 broadcast is sent and the method returns
                // without reaching the switch.
                if (res[0] == 30) {
                    intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                    intent.putExtra("uid", uid);
                    intent.putExtra("change", 0);
                    broadcastManager.sendBroadcast(intent);

                    return;
                }
            } catch (InterruptedException interruptedException) {
                // An interrupted wait is reported as the same generic failure message as a failed
                // call.
                throw new FailureDeviceActionException(message);
            }

            // After a timeout res[0] is still 999, so with secondTime true, a timeout also leads
            // to the GPIO fallback.
            switch (res[0]) {
                case 999:
                    if (!secondTime)
                        throw new FailureDeviceActionException(message);
                    else
                        actionViaGpio(context, action);
                    break;
                case 15:
                    throw new DeviceNotCalibratedException();
                case 16:
                    throw new DoorOpenedException();
                case 17:
                    // The backend's battery level is taken from res[1].
                    throw new BatteryLowException(res[1]);
                default:
                    throw new LockActionFailedException();
            }

            // Reached only through case 999 after actionViaGpio returns normally, because every
            // other case throws.
            intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent.putExtra("uid", uid);
            intent.putExtra("change", 0);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Synchronizes the lock's clock with the phone's (unix time, over Bluetooth).
     */
    public void sync(Context context) throws FailureDeviceActionException {
        try {
            // Milliseconds are divided by 1000 and cast to int, giving whole seconds since the
            // epoch.
            GPIOrderManager.getInstance(context).setTime(this, (int) (System.currentTimeMillis() / 1000L));
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            throw new FailureDeviceActionException(e);
        }
    }

    /**
     * A lock that is not remote is always closed over GPIO. A remote one follows the communication
     * method: 0 throws, 1 uses the API with actionRetry's result as the fallback flag, and 2 calls
     * actionRetry and then GPIO. Any other value does nothing.
     */
    public void closeLock(Context context) throws FailureDeviceActionException {

        // When checkActionCanBeExecuted returns false, the method returns without error and
        // without acting.
        if (!checkActionCanBeExecuted(context))
            return;

        if (!remote)
            actionViaGpio(context, CLOSE);
        else {

            int serverStatus = getCommunicationMethod(context);

            switch (serverStatus) {
                case 0:
                    throw new FailureDeviceActionException("Cannot communicate with device");
                case 1:
                    // This call passes the communicationMethod field to actionRetry, while
                    // openLock passes the value just returned by getCommunicationMethod.
                    actionViaApi(context, CLOSE, actionRetry(context, communicationMethod));
                    break;
                case 2:
                    actionRetry(context, communicationMethod);
                    actionViaGpio(context, CLOSE);
                    break;
            }
        }

    }

    /**
     * Unlike closeLock, this does not check remote and always routes by communication method.
     * Triggers run only if the open did not throw.
     */
    public void openLock(Context context) throws FailureDeviceActionException {

        if (!checkActionCanBeExecuted(context))
            return;

        int serverStatus = getCommunicationMethod(context);

        switch (serverStatus) {
            case 0:
                throw new FailureDeviceActionException("Cannot communicate with device");
            case 1:
                actionViaApi(context, 1, actionRetry(context, serverStatus));
                break;
            case 2:
                actionRetry(context, serverStatus);
                actionViaGpio(context, 1);
                break;
        }

        // Triggers linked to this device run only when the phone is inside the device's location.
        boolean inLocation = Location.isInLocation(context, locUid);

        if (inLocation) {
            // Triggers are looked up by the device's Bluetooth id, not its uid.
            ArrayList<Trigger> triggers = Trigger.getTriggersForDevice(context, this.bluetoothId);

            if (!triggers.isEmpty())
                for (Trigger trigger : triggers) {
                    trigger.runAsync(context);
                    trigger.markExecutionAndSchedule(context);
                    // Each trigger gets its own TriggerUpdater thread after it is run and
                    // scheduled, so the updates do not block this thread.
                    Thread t = new Thread(new TriggerUpdater(trigger, context));
                    t.start();
                }

        }
    }

    @Override
    public void activate(Context context) throws FailureDeviceActionException {
        // Activating this device always means opening the lock.
        openLock(context);
    }

    @Override
    public boolean validate(Context context, ContentValues values, int[] parsedResults) throws FailureDeviceActionException {
        // Accepts all values without checking them.
        return true;
    }

    /**
     * Pairing sequence, run in this order: validate against the room, store the origin key,
     * locate, link through DeviceManager, then refresh this object from the first linked device.
     * After that it clears kit_uid, configures the lock and saves it. The handler posts move the
     * progress dialog through steps 3, 4 and 5 on the main thread. Any exception, including an
     * empty link result, is wrapped in FailureDeviceActionException.
     */
    @Override
    public void linkDevice(Context context, ConnectingDialogFragment progressDialogFragment, int wayOfLinking) throws FailureDeviceActionException {

        try {
            DeviceLinkManager dlm = DeviceLinkManager.getInstance(context);
            dlm.validateDevice(this, Room.getByUid(context, roomUid));

            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(uid, origin, bluetoothKey);
            new Handler(Looper.getMainLooper()).post(new LinkingStatusRunnable(context, progressDialogFragment, 3));

            GPIOrderManager gm = GPIOrderManager.getInstance(context);
            gm.locate(this, 4);
            new Handler(Looper.getMainLooper()).post(new ConfigStatusUpdater(context, progressDialogFragment, 4));

            ArrayList<Device> newDevs = deviceManager.linkDevice(this, wayOfLinking);

            // An empty result aborts before parse, so this object is never filled from missing
            // data.
            if (newDevs.isEmpty())
                throw new Exception("No devices linked");

            JSONObject deviceInfoObject = newDevs.get(0).toJSONObject();
            // Copies the server-side fields of the first linked device into this instance; any
            // further devices in the list are ignored.
            parse(deviceInfoObject);

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            ContentValues values = new ContentValues();
            // Writes an empty kit_uid for the row with this uid.
            values.put("kit_uid", "");
            databaseManager.updateByKit(values, new String[]{ this.uid });
            new Handler(Looper.getMainLooper()).post(new LinkStatusRunnable(context, progressDialogFragment, 5));

            // Sends the opening setting together with fixed configuration values.
            gm.configure(this, opening, 1, 0,
                    0, 1, 1, 1,
                    1, 2253);

            // Saving happens last, so a failure in any earlier step leaves the device unsaved.
            databaseManager.saveDevice(this);

        } catch (Exception exception) {
            throw new FailureDeviceActionException(exception);
        }
    }
}
