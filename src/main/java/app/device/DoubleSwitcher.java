/*
 * A switch device with on/off actions, where value 1 means on and 0 means off. The capability
 * methods return fixed support levels. buildUI fills a device card with the last-change time and,
 * while a timer runs, a live turn-off countdown. turnOn and turnOff ask getCommunicationMethod
 * whether to use the API or talk to the device directly. enableViaApi and setStatusLocally can
 * each fall back once to the other; they pass false on the fallback so control cannot bounce back
 * again. validate runs a step sequence that a caller can resume, tracked in resumeStep[0].
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import broadcast.BroadcastHelper;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Room;
import database.CalendarUtils;
import database.DatabaseHelper;
import database.MainApplication;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleSwitcher extends Device {

    public static final int UNSET_CODE = 0;

    /**
     * Both the current and the starting type are set; getDefaultButtonType and
     * getAllowedButtonTypes test type against ROLLER, so type can later differ from originalType.
     */
    public DoubleSwitcher() {
        this.originalType = DeviceType.DOUBLE_SWITCHER;
        this.type = DeviceType.DOUBLE_SWITCHER;
    }

    /**
     * The default returned here always appears in getAllowedButtonTypes for the same type:
     * SWITCH_MULTI for a roller, SWITCH_CROSSOVER otherwise.
     */
    @Override
    public final ButtonType getDefaultButtonType() {
        if (this.type == DeviceType.ROLLER) {
            return ButtonType.SWITCH_MULTI;
        }
        return ButtonType.SWITCH_CROSSOVER;
    }

    @Override
    public final SupportLevel supportsAdvancedSettings() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNetworkSettings() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsWifiVersion() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsProximityChange() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsRemoteOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLocalOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsButtonType() {
        return SupportLevel.ADVANCED;
    }

    /** A roller's buttons move it (multi switch or push button); a switch's also cross over. */
    @Override
    public final ButtonType[] getAllowedButtonTypes() {
        if (this.type == DeviceType.ROLLER) {
            return new ButtonType[]{ButtonType.SWITCH_MULTI, ButtonType.BUTTON_MULTI};
        }
        return new ButtonType[]{ButtonType.SWITCH_MULTI, ButtonType.SWITCH_CROSSOVER, ButtonType.BUTTON_MULTI};
    }

    @Override
    public final SupportLevel supportsDoubleStateButton() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.on_off);
    }

    @Override
    public final void buildUI(Context context, RecyclerView.ViewHolder viewHolder) {
        // The cast means this device can only be bound to a DeviceCardViewHolder; any other holder
        // throws ClassCastException.
        DeviceCardViewHolder vh = (DeviceCardViewHolder) viewHolder;
        vh.itemView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // A new formatter is made on each bind, and it is set to UTC so lastChange is read as a
        // UTC timestamp with a space between date and time.
        final DateFormat ISO8601DATETIMEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ISO8601DATETIMEFORMAT.setTimeZone(TimeZone.getTimeZone("utc"));
        vh.descriptionText.setText(this.desc);
        // The literal string "null" is treated the same as a missing value.
        if (this.lastChange != null && !this.lastChange.isEmpty() && !this.lastChange.equals("null")) {
            Date parsed;
            try {
                parsed = ISO8601DATETIMEFORMAT.parse(this.lastChange);
            } catch (ParseException e) {
                // Fallback for values that use a 'T' between date and time: the 'T' becomes a
                // space and the last two characters are cut before the second parse.
                String tempDate = this.lastChange.replace('T', ' ');
                tempDate = tempDate.substring(0, tempDate.length() - 2);
                try {
                    parsed = ISO8601DATETIMEFORMAT.parse(tempDate);
                } catch (ParseException e2) {
                    parsed = null;
                    e2.printStackTrace();
                }
            }

            // If both parses failed, parsed is null here and the "no changes" text is shown.
            vh.lastChangeText.setText(parsed != null ? DateUtils.getRelativeTimeSpanString(parsed.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE) : context.getString(R.string.no_changes));
        }
        else {
            vh.lastChangeText.setText(context.getString(R.string.no_changes));
        }
        Drawable image = context.getResources().getDrawable(this.getDeviceIcon());
        vh.iconView.setImageDrawable(image);

        // A countdown runs only when a timer length is set and the status is nonzero, meaning on.
        if (this.timer > 0 && this.status > 0) {
            Calendar newDateTime = Calendar.getInstance();
            try {
                // The strict format is tried first, then the 'T' form as above. If both fail the
                // calendar keeps the current time, so the countdown covers the full timer from now.
                newDateTime.setTime(ISO8601DATETIMEFORMAT.parse(this.lastChange));
            } catch (ParseException e) {
                String tempDate = this.lastChange.replace('T', ' ');
                try {
                    newDateTime.setTime(ISO8601DATETIMEFORMAT.parse(tempDate.substring(0, Math.max(0, tempDate.length() - 2))));
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }

            // The deadline is lastChange plus timer seconds. For example, with timer 60 and a last
            // change 20 s ago, the deadline is 40 s ahead and remainingMillis is about 40000.
            newDateTime.add(Calendar.SECOND, this.timer);
            // If the deadline has already passed, no countdown starts and the status text is left
            // as it is.
            if (newDateTime.getTimeInMillis() > new Date().getTime()) {
                long remainingMillis = newDateTime.getTimeInMillis() - (new Date()).getTime();
                // The holder's timer writes remainingMillis on every tick. A running timer is
                // replaced only when it drifts by more than one second: showing 40000 against a
                // new 38500 gives a difference of 1500, so it restarts; showing 39500 does not.
                if (vh.countDownTimer == null) {
                    vh.countDownTimer = new TurnOffCountdownInitial(remainingMillis, vh, context);
                    vh.countDownTimer.start();
                }
                else if (Math.abs(remainingMillis - vh.remainingMillis) > 1000) {
                    vh.countDownTimer.cancel();
                    vh.countDownTimer = new TurnOffCountdownResync(remainingMillis, vh, context);
                    vh.countDownTimer.start();
                }
            }
        }
        else {
            // A countdown left over from a recycled row is cancelled so it cannot write over the
            // status text.
            if (vh.countDownTimer != null) {
                vh.countDownTimer.cancel();
                vh.countDownTimer = null;
            }
            vh.statusText.setText(getDeviceStatus(context));
        }
        vh.toggleContainer.setVisibility(View.VISIBLE);
        // The device is swapped only when the holder has none or holds a different uid, so
        // rebinding the same device keeps the toggle as it is.
        if (vh.settingsToggle.getDevice() == null || !vh.settingsToggle.getDevice().uid.equals(this.uid)) {
            vh.settingsToggle.setDevice(this);
        }
        vh.statusText.setVisibility(View.VISIBLE);
        vh.toggleContainer.setVisibility(View.VISIBLE);
        vh.firstActionView.setVisibility(View.GONE);
        vh.secondActionView.setVisibility(View.GONE);
        vh.detailsView.setVisibility(View.GONE);
        // Bottom padding of 35 pixels is applied after the action and detail views are hidden.
        vh.itemView.setPadding(0, 0, 0, 35);
    }

    @Override
    public final int getDeviceIconStatus(int deviceState) {
        if (deviceState == 0) {
            return R.drawable.light;
        }
        else {
            return R.drawable.light_filled;
        }
    }

    @Override
    public final HashMap<String, Integer> getActions(Context context) {
        // Maps each label to the action value that turnOn and turnOff send: 1 for on, 0 for off.
        HashMap<String, Integer> actions = new HashMap<>();
        actions.put(context.getString(R.string.turns_on), 1);
        actions.put(context.getString(R.string.turns_off), 0);

        return actions;
    }

    /**
     * Sends action value 1 for "on", while turnOff sends 0: the 1/0 mapping of getActions and
     * getEvents.
     */
    public final void turnOn(Context context) throws FailureDeviceActionException {
        // If the action cannot run, the method returns without any exception or broadcast.
        if (!this.checkActionCanBeExecuted(context)) {
            return;
        }
        // 0 means no channel is available; values other than 0, 1 and 2 fall through the switch
        // below and do nothing.
        int action = this.getCommunicationMethod(context);
        if (action == 0) {
            throw new FailureDeviceActionException("Cannot communicate with device");
        }
        // 1: through the API, 2: directly with the device
        switch (action) {
            case 1:
                // The result of actionRetry becomes the fallback flag: if it is true and the first
                // channel fails, the other channel is tried once.
                boolean rightFormatKey = this.actionRetry(context, action);
                this.enableViaApi(context, 1, rightFormatKey);
                break;
            case 2:
                rightFormatKey = actionRetry(context, action);
                this.setStatusLocally(context, 1, rightFormatKey);
                break;
        }
    }

    /**
     * Mirrors turnOn with value 0, following the same checks and the same fallback rules.
     */
    public final void turnOff(Context context) throws FailureDeviceActionException {
        if (!this.checkActionCanBeExecuted(context)) {
            return;
        }
        int action = this.getCommunicationMethod(context);
        if (action == 0) {
            throw new FailureDeviceActionException("Cannot communicate with device");
        }
        // 1: through the API, 2: directly with the device
        switch (action) {
            case 1:
                boolean rightFormatKey = this.actionRetry(context, action);
                this.enableViaApi(context, 0, rightFormatKey);
                break;
            case 2:
                rightFormatKey = actionRetry(context, action);
                this.setStatusLocally(context, 0, rightFormatKey);
                break;
        }
    }

    @Override
    public final HashMap<String, Integer> getEvents(Context context) {
        HashMap<String, Integer> events = new HashMap<>();
        events.put(context.getString(R.string.turns_on), 1);
        events.put(context.getString(R.string.turns_off), 0);
        return events;
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_double_switcher);
    }

    @Override
    public final void linkDevice(Context context, ConnectingDialogFragment dialog, int linkIndex) throws FailureDeviceActionException {
        // Any exception, including the "No devices linked" exception raised here, is rethrown
        // wrapped in FailureDeviceActionException.
        try {
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, this.roomUid));
            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(this.uid, this.origin, this.bluetoothKey);
            // Dialog status updates are posted to the main looper because this method may run off
            // the UI thread; status 2 is posted before GPIO configuration and status 1 after it.
            new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, dialog, 2));
            GPIOrderManager.getInstance(context).configure(this, 1, 1, null, null, null, null, null, null, null);
            new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, dialog, 1));
            ArrayList<Device> linkedDevices = deviceManager.linkDevice(this, linkIndex);
            if (linkedDevices.isEmpty()) {
                throw new Exception("No devices linked");
            }
            // For each linked device, the kit_uid of this device is cleared and the linked device
            // is saved.
            for (Device linkedDevice : linkedDevices) {
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                ContentValues values = new ContentValues();
                values.put("kit_uid", "");
                databaseManager.updateDevices(values, new String[]{this.uid});
                databaseManager.saveDevice(linkedDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }

    @Override
    public final SupportLevel supportsRemovePermissions() {
        return SupportLevel.SUPPORTED;
    }

    @Override public final SupportLevel supportsWidget() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemote() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsTemporaryTrigger() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNotifications() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsTimer() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsLocalize() {
        return SupportLevel.SUPPORTED;
    }

    public final void enableViaApi(Context context, final int status, final boolean useRandomKeyIfAvailable) throws FailureDeviceActionException {
        if (!this.checkActionCanBeExecuted(context)) {
            return;
        }
        // Change code 2 is broadcast before the request is sent; setStatusLocally uses 3 and, on
        // success, 0.
        BroadcastHelper broadcaster = BroadcastHelper.getInstance(context);
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", this.uid);
        intent.putExtra("change", 2);
        broadcaster.sendBroadcast(intent);

        // 999 marks a failed or unanswered request
        final int[] results = new int[1];
        results[0] = 999;

        // The request body is {"uid": uid, "action": status}.
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("uid", this.uid);
            data.put("action", status);
            SwitchActionResponseListener success = new SwitchActionResponseListener(this, results, broadcaster, context, status, 0);
            ActionErrorListener error = new ActionErrorListener(context, results);

            AuthorizedActionRequest request = new AuthorizedActionRequest(context.getString(R.string.api_url) + "/api/1.0/device/action", data, success, error, context);
            MainApplication.instance.enqueue(request);
        } catch (JSONException e) {
            e.printStackTrace();

            // When the body cannot be built, results stays 999, so the code after the wait throws
            // or falls back.
            synchronized (results) {
                results[0] = 999;
                results.notify();
            }
        }

        // Blocks the calling thread for up to 30 s. results[0] is read once afterwards, whether
        // the thread was woken or the wait timed out.
        synchronized(results) {
            try {
                results.wait(TimeUnit.SECONDS.toMillis(30L));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int result = results[0];
            if (result != 999) {
                return;
            }
            // With the flag false the failure is thrown. With it true, one local attempt is made
            // with the flag false, so a local failure then throws instead of calling back here.
            if (!useRandomKeyIfAvailable) {
                throw new FailureDeviceActionException("Failed enabling Double Switcher via API");
            }
            // Fallback to local actuation if API calls failed
            this.setStatusLocally(context, status, false);
        }
    }

    /**
     * Writes the status over GPIO at multiIndex. It then records a log entry, updates status and
     * the change times from the log time, syncs the cache, reports the status, sends a push
     * notification, and finally broadcasts change 0.
     */
    public final void setStatusLocally(Context context, final int status, final boolean useRandomKeyIfAvailable) throws FailureDeviceActionException {
        BroadcastHelper broadcaster = BroadcastHelper.getInstance(context);
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", this.uid);
        intent.putExtra("change", 3);
        broadcaster.sendBroadcast(intent);
        try {
            GPIOrderManager.getInstance(context).writeMulti(this, status, this.multiIndex);
            LogEntry log = new LogEntry();
            log.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE;
            log.status = status;
            log.deviceType = this.type;
            this.status = status;
            this.lastChange = log.datetime;
            this.lastActivity = log.datetime;

            try {
                // An interruption during the cache sync is ignored and the remaining steps still
                // run.
                this.cacheSync(context);
            } catch (InterruptedException ignored) {
            }

            this.status = status;
            this.actionMobile(context, "status");
            PushNotification notification = new PushNotification();
            notification.log = log;
            notification.device = this;
            notification.broadcast(context);
            intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent.putExtra("uid", this.uid);
            intent.putExtra("change", 0);
            broadcaster.sendBroadcast(intent);

        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            if (!useRandomKeyIfAvailable) {
                throw new FailureDeviceActionException("Failed enabling Double Switcher via API");
            }
            // Fallback to API actuation if local actuation fails
            this.enableViaApi(context, status, false);
        }
    }

    @Override
    public final DeviceType[] getAllowedTypes(int index) {
        DeviceType tempType;
        switch(index) {
            case 0:
                tempType = DeviceType.LIGHTING;
                return new DeviceType[] {tempType};
            case 1:
                tempType = DeviceType.ROLLER;
                return new DeviceType[] {tempType};
            case 2:
                return new DeviceType[] {};
            case 3:
                tempType = DeviceType.LIGHTING;
                return new DeviceType[] {tempType};
            case 4:
                tempType = DeviceType.DOUBLE_SWITCHER;
                return new DeviceType[] {tempType};
            default:
                if (CalendarUtils.compareVersions(this.version, "2.3") < 0) {
                    return new DeviceType[]{DeviceType.DOUBLE_SWITCHER, DeviceType.LIGHTING, DeviceType.STANDBY, DeviceType.TIMER, DeviceType.ROLLER};
                }
                return new DeviceType[]{DeviceType.DOUBLE_SWITCHER, DeviceType.LIGHTING, DeviceType.ROLLER};
        }
    }

    @Override
    public final boolean validate(Context context, ContentValues device, int[] resumeStep) throws FailureDeviceActionException {
        // Collects every stored device row that shares this Bluetooth id. Each row is loaded as a
        // DoubleSwitcher, and the list can include this device.
        ArrayList<DoubleSwitcher> rSwitchers = new ArrayList<>();
        // Find all DoubleSwitchers sharing this device's Bluetooth id
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("device", null, "bluetooth_id=?",
                new String[]{this.bluetoothId},
                null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DoubleSwitcher nDevice = new CursorDoubleSwitcher(cursor);
                rSwitchers.add(nDevice);
            }
        }
        cursor.close();

        // The cases have no breaks, so execution starts at resumeStep[0] and runs through every
        // later step. Each step increments resumeStep[0] only after it succeeds, so when false is
        // returned resumeStep[0] still points at the failed step. If resumeStep[0] starts above 4,
        // no step runs and true is returned.
        switch (resumeStep[0]) {
            case 0:
                try {
                    this.sendDialogUpdate(context, "Process pairing");
                    this.enablePairing(context, true);
                    Thread.sleep(1500);
                    resumeStep[0]++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            case 1:
                try {
                    this.sendDialogUpdate(context, "Reboot");
                    this.reboot(context);
                    Thread.sleep(1500);
                    resumeStep[0]++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            case 2:
                try {
                    this.sendDialogUpdate(context, "Read multi open close one");
                    // Toggle each referenced switcher
                    for (int i = 0; i < rSwitchers.size(); i++) {
                        // Keys device_switcher_0 up to device_switcher_(n-1) are read, where n is
                        // the number of switchers found above. A missing device ends validation
                        // with false.
                        Device refSwitcher = Device.getDevice(context, device.getAsString("device_switcher_" + i));
                        if (refSwitcher == null) {
                            return false;
                        }

                        // A plug is cycled on, off, on, and a double plug off, on, off, with 1.2 s
                        // pauses between steps. Any other device type fails the step.
                        if (refSwitcher instanceof PlugDevice) {
                            ((PlugDevice)refSwitcher).turnOn(context);
                            Thread.sleep(1200);
                            ((PlugDevice)refSwitcher).turnOff(context);
                            Thread.sleep(1200);
                            ((PlugDevice)refSwitcher).turnOn(context);
                            Thread.sleep(1200);
                        }
                        else if (refSwitcher instanceof DoublePlugDevice) {
                            ((DoublePlugDevice)refSwitcher).turnOff(context);
                            Thread.sleep(1200);
                            ((DoublePlugDevice)refSwitcher).turnOn(context);
                            Thread.sleep(1200);
                            ((DoublePlugDevice)refSwitcher).turnOff(context);
                            Thread.sleep(1200);
                        }
                        else {
                            return false;
                        }
                    }
                    resumeStep[0]++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            case 3:
                try {
                    this.sendDialogUpdate(context, "Write multi open close one");
                    // Each collected switcher, this one included, is cycled on, off, on, with 1.2
                    // s pauses.
                    for (DoubleSwitcher sDevice : rSwitchers) {
                        sDevice.turnOn(context);
                        Thread.sleep(1200);
                        sDevice.turnOff(context);
                        Thread.sleep(1200);
                        sDevice.turnOn(context);
                        Thread.sleep(1200);
                    }
                    resumeStep[0]++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            case 4: {
                this.sendDialogUpdate(context, "Reset factory");
                this.resetFactory(context);
                // This device was reset directly above. Every other switcher gets a reset_factory
                // request through actionMobile.
                for (DoubleSwitcher sDevice : rSwitchers) {
                    // Reset factory for the other switchers
                    if (sDevice.uid.equals(this.uid)) {
                        continue;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", sDevice.uid);
                    params.put("reset_factory", "1"); // Reset factory
                    this.actionMobile(context, params);
                }
                resumeStep[0]++;
            }
        }

        return true;
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.light;
    }

}
