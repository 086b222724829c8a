/*
 * Switcher (on/off) device model: it declares its fixed feature levels and allowed types, renders
 * its list card, and switches state over an HTTP API or Bluetooth. turnOn and turnOff pick a
 * transport from getCommunicationMethod and may fall back once to the other one. setStateViaApi
 * blocks for up to 30 seconds on a one-slot state array that the request callbacks fill. validate
 * runs a resumable test sequence whose progress lives in the caller's stepsCompleted array, and
 * buildUI uses status, timer and lastChange to show the last change and any running turn-off
 * countdown.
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
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Room;

import database.DatabaseHelper;
import database.MainApplication;

import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;

import compat.DeviceIcons;

import broadcast.BroadcastHelper;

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

public class SwitcherDevice extends Device {

    public static final int DEFAULT_STATUS = 0;

    public SwitcherDevice() {
        this.originalType = this.type = DeviceType.SWITCHER;
    }

    /**
     * The capability methods below return constant levels, so they never depend on the device's
     * current state.
     */
    @Override
    public final DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsDoubleStateButton() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsTimer() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsAdvancedSettings() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsButtonType() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final ButtonType[] getAllowedButtonTypes() {
        return new ButtonType[]{ButtonType.SWITCH_MULTI, ButtonType.SWITCH_CROSSOVER, ButtonType.BUTTON_MULTI};
    }

    @Override
    public final DeviceInfo.SupportLevel supportsLocalOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemoteOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsProximityChange() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsTemporaryTrigger() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemovePermissions() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsLocalize() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceType[] getAllowedTypes(int connectionType) {

        // connectionType 0, 2 and 3 allow only LIGHTING, 1 allows none, 4 allows only SWITCHER,
        // and any other value, such as 5 or -1, allows both.
        switch (connectionType) {

            case 0:
            case 2:
            case 3: {
                return new DeviceType[]{DeviceType.LIGHTING};
            }
            case 1: {
                return new DeviceType[]{};
            }
            case 4: {
                return new DeviceType[]{DeviceType.SWITCHER};
            }
        }

        return new DeviceType[]{DeviceType.SWITCHER, DeviceType.LIGHTING};
    }

    @Override
    public final boolean validate(Context context, ContentValues kitContract, int[] stepsCompleted) throws FailureDeviceActionException {

        // The base result is ignored; only an exception thrown by the base validation stops the
        // sequence here.
        super.validate(context, kitContract, stepsCompleted);

        // stepsCompleted[0] is advanced after each finished step, so a later call with the same
        // array resumes at the first unfinished step. For example, if reboot throws, the counter
        // stays at 1 and the next call starts at reboot. A value of 5 or more skips every step and
        // returns true.
        try {
            // each step falls through to the next one
            switch (stepsCompleted[0]) {

                // process pairing
                case 0: {
                    // The fixed sleeps space out the commands: 1 s after pairing and 1.5 s after
                    // the reboot.
                    sendDialogUpdate(context, "Process pairing");
                    this.enablePairing(context, true);
                    Thread.sleep(1000);
                    stepsCompleted[0]++;
                }
                case 1: {
                    sendDialogUpdate(context, "Reboot");
                    this.reboot(context);
                    Thread.sleep(1500);
                    stepsCompleted[0]++;
                }
                case 2: {
                    sendDialogUpdate(context, "Read multi open close one");

                    // The kit's switcher under device_switcher_0 is looked up by uid, and only the
                    // first matching row becomes the tested device.
                    SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();

                    String testedDeviceUid = kitContract.getAsString("device_switcher_0");

                    PlugDevice testedDevice = null;
                    Cursor deviceCursor = database.query("device", null, "uid=?", new String[]{testedDeviceUid}, null, null, null);
                    if (deviceCursor.getCount() > 0) {
                        if (deviceCursor.moveToNext()) {
                            testedDevice = new CursorPlugDevice(deviceCursor);
                        }
                    }
                    deviceCursor.close();

                    // With no matching row, validation returns false and leaves the counter at 2,
                    // so a retry repeats this step.
                    if (testedDevice == null)
                        return false;

                    // The tested device is driven on, off, on, one second apart.
                    testedDevice.turnOn(context);
                    Thread.sleep(1000);
                    testedDevice.turnOff(context);
                    Thread.sleep(1000);
                    testedDevice.turnOn(context);
                    Thread.sleep(1000);

                    stepsCompleted[0]++;
                }
                case 3: {
                    sendDialogUpdate(context, "Write multi open close one");

                    // This switcher is driven off, on, off. A FailureDeviceActionException from
                    // any call leaves the counter at 3.
                    turnOff(context);
                    Thread.sleep(1000);
                    turnOn(context);
                    Thread.sleep(1000);
                    turnOff(context);
                    Thread.sleep(1000);

                    stepsCompleted[0]++;
                }
                case 4: {
                    sendDialogUpdate(context, "Reset factory");
                    // Factory reset is the last step; afterwards the counter is 5.
                    this.resetFactory(context);
                    stepsCompleted[0]++;
                }
            }

        } catch (InterruptedException e) {
            // If a sleep is interrupted, the counter has not been advanced, so that step's
            // commands run again on the next call.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.on_off);
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_switcher);
    }

    @Override
    public final HashMap<String, Integer> getActions(Context context) {
        // Labels map to 1 for on and 0 for off, the same values turnOn and turnOff send; getEvents
        // uses the same pairs.
        HashMap<String, Integer> elements = new HashMap<>();

        elements.put(context.getString(R.string.turns_on), 1);
        elements.put(context.getString(R.string.turns_off), 0);

        return elements;
    }

    @Override
    public final HashMap<String, Integer> getEvents(Context context) {
        HashMap<String, Integer> elements = new HashMap<>();

        elements.put(context.getString(R.string.turns_on), 1);
        elements.put(context.getString(R.string.turns_off), 0);

        return elements;
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.light;
    }

    @Override
    public final int getDeviceIconStatus(int status) {
        // Status 0 shows the outline light icon; any other status, including negative values,
        // shows the filled one.
        switch (status) {
            case 0: {
                return R.drawable.light;
            }

            default:
                return R.drawable.light_filled;
        }
    }

    @Override
    public final void buildUI(Context context, RecyclerView.ViewHolder uiItem) {
        DeviceCardViewHolder item = (DeviceCardViewHolder) uiItem;

        item.itemView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("utc"));

        item.descriptionView.setText(desc);

        // The literal text "null" is treated like a missing lastChange, and the row then shows no
        // changes.
        if (lastChange != null && !lastChange.isEmpty() && !lastChange.equals("null")) {
            Date changeDate = null;

            try {
                changeDate = dateFormat.parse(lastChange);
            } catch (ParseException e) {
                // retry with the 'T' separator replaced and the last two characters cut off
                changeDate = null;
                String dateToFormat = lastChange.replace('T', ' ');
                dateToFormat = dateToFormat.substring(0, dateToFormat.length() - 2);

                try {
                    changeDate = dateFormat.parse(dateToFormat);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }

            // changeDate stays null when both parses fail, and the row then shows no changes. A
            // minimum resolution of 1000 ms gives output like "5 sec.
            // ago".
            if (changeDate != null) {
                CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(changeDate.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                item.lastChangeView.setText(relativeTime);
            } else {
                item.lastChangeView.setText(context.getString(R.string.no_changes));
            }
        } else {
            item.lastChangeView.setText(context.getString(R.string.no_changes));
        }

        // The card icon comes from getDeviceIcon, not getDeviceIconStatus, so it does not follow
        // status here.
        Drawable icon = DeviceIcons.IconLoader.load(context, this.getDeviceIcon());
        item.iconView.setImageDrawable(icon);

        // A countdown runs only while a timer is set and the device is on; it ends timer seconds
        // after lastChange.
        if (timer > 0 && status > 0) {
            Calendar expectedChangeDate = Calendar.getInstance();
            try {
                // The same two formats as above are tried. If both fail, the calendar keeps the
                // current time, so the countdown runs the full timer from now.
                expectedChangeDate.setTime(dateFormat.parse(lastChange));
            } catch (ParseException e) {
                String dateToFormat = lastChange.replace('T', ' ');
                try {
                    expectedChangeDate.setTime(dateFormat.parse(dateToFormat.substring(0, dateToFormat.length() - 2)));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            // Example: with timer 300 and lastChange 120 s ago, the end lies 180 s ahead and
            // timeRemaining is about 180000 ms.
            expectedChangeDate.add(Calendar.SECOND, (int) timer);

            if (expectedChangeDate.getTimeInMillis() > new Date().getTime()) {
                long timeRemaining = expectedChangeDate.getTimeInMillis() - new Date().getTime();

                // The first bind starts a TurnOffCountdown. Later binds keep the running timer
                // unless remainingMillis, written on each tick by TurnOffCountdownRefresh, differs
                // from the new remainder by more than 1000 ms. Example: 58400 against 58900 differ
                // by 500, so the timer is kept.
                if (item.countDownTimer == null) {
                    item.countDownTimer = new TurnOffCountdown(timeRemaining, item, context);
                    item.countDownTimer.start();
                } else {
                    if (Math.abs(timeRemaining - item.remainingMillis) > 1000) {
                        item.countDownTimer.cancel();
                        item.countDownTimer = new TurnOffCountdownRefresh(timeRemaining, item, context);
                        item.countDownTimer.start();
                    }
                }
            }
        } else {
            // A countdown left over from a recycled row is cancelled so it cannot write over the
            // status text.
            if (item.countDownTimer != null) {
                item.countDownTimer.cancel();
                item.countDownTimer = null;
            }
            item.statusView.setText(this.getDeviceStatus(context));
        }

        item.infoView.setVisibility(View.VISIBLE);

        // The toggle is rebound only when it holds no device or one with a different uid, so
        // binding the same device again leaves it untouched.
        if (item.toggle.getDevice() == null || !item.toggle.getDevice().uid.equals(this.uid))
            item.toggle.setDevice(this);

        item.statusView.setVisibility(View.VISIBLE);
        item.infoView.setVisibility(View.VISIBLE);
        item.fieldsView.setVisibility(View.GONE);
        item.extraView.setVisibility(View.GONE);
        item.controlView.setVisibility(View.GONE);

        item.itemView.setPadding(0, 0, 0, 35);
    }

    public final void turnOff(Context context) throws FailureDeviceActionException {
        // When checkActionCanBeExecuted refuses, the method returns silently without an error.
        if (!checkActionCanBeExecuted(context)) {
            return;
        }

        // Method 0 throws. Method 1 uses the API and method 2 Bluetooth, each allowed one fallback
        // when actionRetry returns true. Any other value does nothing.
        int method = this.getCommunicationMethod(context);

        if (method == 0)
            throw new FailureDeviceActionException("Cannot communicate with device");

        switch (method) {
            case 1: {
                setStateViaApi(context, 0, actionRetry(context, method));

                break;
            }
            case 2: {
                setStateViaBle(context, 0, actionRetry(context, method));

                break;
            }
        }
    }

    /**
     * Same flow as turnOff, sending value 1.
     */
    public final void turnOn(Context context) throws FailureDeviceActionException {
        if (!checkActionCanBeExecuted(context)) {
            return;
        }

        int method = this.getCommunicationMethod(context);

        if (method == 0)
            throw new FailureDeviceActionException("Cannot communicate with device");

        switch (method) {
            case 1: {
                setStateViaApi(context, 1, actionRetry(context, method));

                break;
            }
            case 2: {
                setStateViaBle(context, 1, actionRetry(context, method));

                break;
            }
        }
    }

    public final void setStateViaApi(Context context, int value, boolean fallback) throws FailureDeviceActionException {
        // 999 is both the start value and the failure marker: any other value in state[0] after
        // the wait counts as success. The request callbacks also use this array as their lock.
        final int[] state = new int[]{999};

        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);

        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("action", value);

            AuthorizedActionRequest request = new AuthorizedActionRequest(
                    context.getString(R.string.api_url) + "/api/1.0/device/action", json,
                    new SwitchActionResponseListener(this, state, broadcastHelper, context, value, 2),
                    new ActionErrorHandler(context, state),
                    context
            );

            // The request runs asynchronously on the app queue while this thread blocks below for
            // up to 30 s, so this method must not run on the main thread.
            MainApplication.instance.enqueue(request);
        } catch (JSONException e) {
            e.printStackTrace();

            synchronized (state) {
                state[0] = 999;
                state.notify();
            }
        }

        synchronized (state) {
            try {
                state.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // state[0] is read after the wait, however it ended. Success broadcasts change 0 for
            // this uid. On failure, fallback false throws; otherwise Bluetooth is tried once with
            // fallback false, so the transports never alternate more than once. Example: the API
            // fails, BLE is tried, and a BLE failure is then thrown.
            if (state[0] != 999) {
                Intent verifyStateIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                verifyStateIntent.putExtra("uid", uid);
                verifyStateIntent.putExtra("change", 0);
                broadcastHelper.send(verifyStateIntent);
            } else {
                if (!fallback)
                    throw new FailureDeviceActionException("Failed enabling switcher via API");

                setStateViaBle(context, value, false);
            }

        }
    }

    public final void setStateViaBle(Context context, int value, boolean fallback) throws FailureDeviceActionException {
        // Listeners for this uid get change 3 before the Bluetooth write and change 0 only after
        // it succeeds.
        Intent verifyStateIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        verifyStateIntent.putExtra("uid", uid);
        verifyStateIntent.putExtra("change", 3);

        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);

        broadcastHelper.send(verifyStateIntent);

        try {
            GPIOrderManager.getInstance(context).write(this, value);

            // The log entry records the write type, value and device type, and travels with the
            // push notification below.
            LogEntry log = new LogEntry();
            log.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE;
            log.status = value;
            log.deviceType = this.type;

            // Local status and timestamps are updated before cacheSync, so the cached copy holds
            // the new state. An interrupted cacheSync is ignored.
            status = value;
            lastActivity = lastChange = log.datetime;

            try {
                this.cacheSync(context);
            } catch (InterruptedException e) {
            }

            this.actionMobile(context, "status");

            PushNotification notification = new PushNotification();
            notification.log = log;
            notification.device = this;
            notification.broadcast(context);

            verifyStateIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            verifyStateIntent.putExtra("uid", uid);
            verifyStateIntent.putExtra("change", 0);

            broadcastHelper.send(verifyStateIntent);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();

            // On failure, fallback false throws; otherwise the API is tried once with fallback
            // false, mirroring setStateViaApi.
            if (!fallback)
                throw new FailureDeviceActionException("Failed enabling switcher via BLE");

            setStateViaApi(context, value, false);
        }
    }

    @Override
    public final void linkDevice(final Context context, final ConnectingDialogFragment dialog, int moduleIndex) throws FailureDeviceActionException {
        // Linking validates the device against its room, stores its origin and Bluetooth key,
        // sends the locate command, then links through DeviceManager. Any exception, including an
        // empty link result, is rethrown as FailureDeviceActionException.
        try {
            DeviceLinkManager linkManager = DeviceLinkManager.getInstance(context);
            app.data.CachedRoomRow room = Room.getByUid(context, roomUid);

            linkManager.validateDevice(this, room);

            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(this.uid, this.origin, this.bluetoothKey);

            // Progress messages are only queued on the main looper, so the dialog may update after
            // the next device call has started.
            Handler uiHandler = new Handler(Looper.getMainLooper());

            uiHandler.post(new LinkProgressMessage(context, dialog, 6));

            GPIOrderManager.getInstance(context).locate(this, 3);

            uiHandler.post(new LinkingRunnable(context, dialog, 4));

            ArrayList<Device> activityList = deviceManager.linkDevice(this, moduleIndex);

            if (activityList.isEmpty())
                throw new Exception("No devices linked");

            // Only the first linked device is used; this object is reloaded from its JSON so it
            // carries the values the link returned.
            Device linkedDevice = activityList.get(0);
            this.parse(linkedDevice.toJSONObject());

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            // kit_uid is set to an empty string through updateByKit with this uid as its argument,
            // and then the device is saved.
            ContentValues cv = new ContentValues();
            cv.put("kit_uid", "");
            databaseManager.updateByKit(cv, new String[]{this.uid});
            databaseManager.saveDevice(this);

        } catch (Exception e) {
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }
}
