/*
 * Models the double plug device type and switches it on or off, either through a POST to the
 * device action API or through a Bluetooth write. The path comes from getCommunicationMethod, and
 * when actionRetry allows it the code falls back once to the other path. Progress is announced to
 * listeners as BROADCAST_CHANGE_VERIFIED intents carrying this uid and a change code. buildUI
 * fills a device card and drives its turn-off countdown from lastChange plus timer. linkDevice and
 * validate run the linking and staged setup, and validate also cycles and resets every stored row
 * that shares this bluetoothId.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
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

import broadcast.BroadcastHelper;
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

public class DoublePlugDevice extends Device {

    /**
     * Both the current and the original type start as DOUBLE_PLUG, so each DoublePlugRow also
     * carries that type until parse runs.
     */
    public DoublePlugDevice() {
        super();
        this.type = originalType = DeviceType.DOUBLE_PLUG;
    }

    /**
     * Switches the device on with state 1. It returns silently when checkActionCanBeExecuted
     * refuses. Method 0 throws, 1 goes through the API and 2 through Bluetooth, and any other
     * value does nothing. actionRetry decides, per method, whether the chosen path may fall back
     * once to the other.
     */
    public final void turnOn(Context context) throws FailureDeviceActionException {
        if (!checkActionCanBeExecuted(context)) {
            return;
        }

        int communicationMethod = this.getCommunicationMethod(context);
        if (communicationMethod == 0) {
            throw new FailureDeviceActionException("Cannot communicate with device");
        } else if (communicationMethod == 1) {
            this.setStateViaApi(context, 1, this.actionRetry(context, communicationMethod));
        } else if (communicationMethod == 2) {
            this.setStateViaBluetooth(context, 1, this.actionRetry(context, communicationMethod));
        }
    }

    /**
     * Uses the same dispatch as turnOn with state 0. Unlike turnOn, once the chosen path returns
     * it also broadcasts change code 0 for this uid, even when the method value matched no branch.
     * A thrown failure skips that broadcast.
     */
    public final void turnOff(Context context) throws FailureDeviceActionException{
        if (!checkActionCanBeExecuted(context)) {
            return;
        }

        int communicationMethod = this.getCommunicationMethod(context);
        if (communicationMethod == 0) {
            throw new FailureDeviceActionException("Cannot communicate with device");
        } else if (communicationMethod == 1) {
            this.setStateViaApi(context, 0, this.actionRetry(context, communicationMethod));
        } else if (communicationMethod == 2) {
            this.setStateViaBluetooth(context, 0, this.actionRetry(context, communicationMethod));
        }

        Intent animateIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        animateIntent.putExtra("uid", this.uid);
        animateIntent.putExtra("change", 0);
        BroadcastHelper
                .getInstance(context)
                .sendBroadcast(animateIntent);
    }

    @Override
    public void buildUI(Context context, RecyclerView.ViewHolder override) {
        // The cast expects a DeviceCardViewHolder; any other holder type throws
        // ClassCastException.
        DeviceCardViewHolder holder = (DeviceCardViewHolder) override;
        // lastChange is read as UTC in the form yyyy-MM-dd HH:mm:ss.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("utc"));

        holder.descriptionView.setText(desc);

        // The literal text "null" is handled like a missing or empty value, so all three show the
        // no-changes label.
        if (this.lastChange != null && !this.lastChange.isEmpty() && !this.lastChange.equals("null")) {
            Date date = null;
            try {
                date = df.parse(this.lastChange);
            } catch (ParseException ex1) {
                // Fallback for ISO-like text: the 'T' becomes a space and the last two characters
                // are cut off, so "2020-01-02T03:04:05.0Z" becomes "2020-01-02 03:04:05.". If this
                // parse also fails, date stays null and no change time is shown.
                String str = this.lastChange.replace('T', ' ');
                str = str.substring(0, str.length() - 2);
                try {
                    date = df.parse(str);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            if (date != null) {
                long now = new Date().getTime();
                // Shows how long ago the change happened relative to now, to second resolution and
                // in abbreviated form, instead of the raw timestamp.
                CharSequence friendlyString = DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                holder.lastChangeView.setText(friendlyString);
            } else {
                holder.lastChangeView.setText(context.getString(R.string.no_changes));
            }
        } else {
            holder.lastChangeView.setText(context.getString(R.string.no_changes));
        }

        Drawable icon = ContextCompat.getDrawable(
                context,
                this.getDeviceIcon()
        );

        holder.iconView.setImageDrawable(icon);
        // A countdown is shown only when both timer and status are positive; otherwise the card
        // shows the plain status text.
        if (this.timer > 0 && this.status > 0) {
            //Start timer if not already
            Calendar cal = Calendar.getInstance();
            try {
                // If both parses fail, the calendar keeps the current time, so the countdown runs the
                // full timer from now.
                cal.setTime(df.parse(this.lastChange));
            } catch (ParseException ignore) {
                String str = this.lastChange.replace('T', ' ');
                try {
                    cal.setTime(df.parse(str.substring(0, Math.max(0, str.length() - 2))));
                } catch (ParseException ignore2) {}
            }
            // The end time is lastChange plus timer seconds. Example: lastChange 10:00:00 UTC with
            // timer 600 ends at 10:10:00, and rendering at 10:04:00 leaves 360000 ms.
            cal.add(Calendar.SECOND, this.timer);

            // If that end time has already passed, no countdown is created and the status text is
            // left as it was.
            if (cal.getTimeInMillis() > new Date().getTime()) {
                long remaining = cal.getTimeInMillis() - (new Date()).getTime();
                //start the countdown if necessary
                if (holder.countdown == null) {
                    holder.countdown = new TurnOffCountdownStart(remaining, holder, context);
                    holder.countdown.start();
                } else {
                    // holder.remainingMillis is refreshed by the running countdown's onTick. A new
                    // timer replaces it only when the newly computed remaining time differs from
                    // it by more than one second, so repeated binds do not restart a countdown
                    // that is already in step.
                    if (Math.abs(remaining - holder.remainingMillis) > 1000) {
                        holder.countdown.cancel();
                        holder.countdown = new TurnOffCountdownRestart(remaining, holder, context);
                        holder.countdown.start();
                    }
                }
            }
        } else {
            // With no timer due, any countdown still attached to a reused holder is cancelled so
            // it stops writing into this card's status text.
            if (holder.countdown != null) {
                holder.countdown.cancel();
                holder.countdown = null;
            }

            holder.statusView.setText(getDeviceStatus(context));
            // Only status 1 switches the toggle on; other statuses leave the toggle as it is.
            if (this.status == 1) {
                holder.toggle.setState(true);
            }
        }

        holder.toggle.setDevice(this);
        holder.statusView.setVisibility(View.VISIBLE);
        holder.toggleLayout.setVisibility(View.VISIBLE);
        holder.auxiliaryView.setVisibility(View.GONE);
        holder.detailsView.setVisibility(View.GONE);
        holder.primaryActionView.setVisibility(View.GONE);
        holder.secondaryActionView.setVisibility(View.GONE);
        holder.rootView.setPadding(0, 0, 0, 35);
    }

    /**
     * Sends the state (1 on, 0 off) through the API, then blocks the calling thread for up to 30 s
     * while waiting on result. Change code 2 is broadcast before the request and 0 after a
     * success.
     */
    public final void setStateViaApi(Context context, int state, boolean retry) throws FailureDeviceActionException {
        Intent animateIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        animateIntent.putExtra("uid", this.uid);
        animateIntent.putExtra("change", 2);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        broadcastHelper.sendBroadcast(animateIntent);

        // result is both the monitor and the answer slot shared with the Volley listeners. 999
        // means no success; the error listener and a JSON build failure both write 999 and notify.
        final int[] result = {999};
        try {
            JSONObject data = new JSONObject();
            data.put("uid", this.uid);
            data.put("action", state);

            DoublePlugActionRequest request = new DoublePlugActionRequest(
                    context.getString(R.string.api_url) + "/api/1.0/device/action",
                    data,
                    new DoublePlugActionResponseListener(this, result, broadcastHelper, context, state),
                    new DoublePlugErrorListener(context, result),
                    context
            );

            MainApplication.instance.enqueue(request);
        } catch (JSONException ex) {
            ex.printStackTrace();
            synchronized (result) {
                result[0] = 999;
                result.notify();
            }
        }

        synchronized (result) {
            try {
                // The wait lasts at most 30 s. A timeout or an interrupt leaves 999 in place
                // unless a listener has already changed it, so both count as failure below.
                result.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            // Any value other than 999 counts as success; the value itself is not used further.
            if (result[0] != 999) {
                Intent doneIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                doneIntent.putExtra("uid", this.uid);
                doneIntent.putExtra("change", 0);
                broadcastHelper.sendBroadcast(doneIntent);

                return;
            }

            if (!retry) {
                throw new FailureDeviceActionException("Failed enabling double plug via API");
            }

            // The fallback passes retry=false, so the Bluetooth attempt cannot bounce back to the
            // API, and each path is tried at most once.
            this.setStateViaBluetooth(context, state, false);
        }
    }

    /**
     * Writes the state through GPIOrderManager.writeMulti with this device's multiIndex. It then
     * records the change locally, syncs the cache, reports the status to the server and broadcasts
     * a push notification. Change code 3 goes out before the write and 0 once all of that
     * completes.
     */
    public final void setStateViaBluetooth(Context context, int state, boolean retry) throws FailureDeviceActionException {
        //trigger an open/close event on the device
        Intent animateIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        animateIntent.putExtra("uid", this.uid);
        animateIntent.putExtra("change", 3);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        broadcastHelper.sendBroadcast(animateIntent);

        try {
            GPIOrderManager manager = GPIOrderManager.getInstance(context);
            manager.writeMulti(this, state, this.multiIndex);

            LogEntry log = new LogEntry();
            log.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE;
            log.status = state;
            log.deviceType = this.type;

            // Local status and both timestamps change only after writeMulti returned without
            // throwing; lastActivity and lastChange take the new log entry's datetime.
            this.status = state;
            this.lastActivity = this.lastChange = log.datetime;

            // An interrupted cache sync is ignored, so the server update and the notification
            // still go out.
            try {
                this.cacheSync(context);
            } catch (InterruptedException ignore) {}

            //make sure the device is updated on the server
            this.actionMobile(context, "status");

            //send a notification
            PushNotification message = new PushNotification();
            message.log = log;
            message.device = this;
            message.broadcast(context);

            Intent doneIntent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            doneIntent.putExtra("uid", this.uid);
            doneIntent.putExtra("change", 0);
            broadcastHelper.sendBroadcast(doneIntent);
        } catch (GPIOrderManager.UnknownErrorException|BluetoothManager.BluetoothInitializationException ex) {
            ex.printStackTrace();
            if (!retry) {
                throw new FailureDeviceActionException(ex);
            }

            this.setStateViaApi(context, state, false);
        }
    }

    @Override
    public HashMap<String, Integer> getActions(Context context) {
        // Maps each localized label to the state code that turnOn and turnOff send: 1 for on, 0
        // for off.
        HashMap<String, Integer> actions = new HashMap<>();
        actions.put(
                context.getString(R.string.turns_on),
                1
        );
        actions.put(
                context.getString(R.string.turns_off),
                0
        );

        return actions;
    }

    @Override
    public HashMap<String, Integer> getEvents(Context context) {
        // Events use the same labels and codes as getActions.
        HashMap<String, Integer> events = new HashMap<>();
        events.put(
                context.getString(R.string.turns_on),
                1
        );
        events.put(
                context.getString(R.string.turns_off),
                0
        );

        return events;
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.on_off);
    }

    @Override
    public final DeviceInfo.SupportLevel supportsLocalOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsLocalize() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemoteOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWidget() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }

    @Override
    public final DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsProximityChange() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemovePermissions() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsTemporaryTrigger() {
        return DeviceInfo.SupportLevel.SUPPORTED;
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
    public final DeviceInfo.SupportLevel supportsDoubleStateButton() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceType[] getAllowedTypes(int i) {
        // The result depends on i. 0 and 3 allow no types, 1 allows only ROLLER and 4 only
        // DOUBLE_PLUG, and any value without its own case depends on the firmware version.
        switch (i) {
            case 0:
            case 3:
                return new DeviceType[] {};
            case 1:
                return new DeviceType[] {DeviceType.ROLLER};
            case 2:
                return new DeviceType[1];
            case 4:
                return new DeviceType[] {DeviceType.DOUBLE_PLUG};
            default:
                // A negative result from compareVersions against "2.3" adds STANDBY and TIMER;
                // zero or positive gives only DOUBLE_PLUG and ROLLER.
                if (CalendarUtils.compareVersions(this.version, "2.3") < 0) {
                    return new DeviceType[] {DeviceType.DOUBLE_PLUG, DeviceType.STANDBY, DeviceType.TIMER, DeviceType.ROLLER};
                } else {
                    return new DeviceType[] {DeviceType.DOUBLE_PLUG, DeviceType.ROLLER};
                }
        }
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_double_plug);
    }

    @Override
    public final ButtonType getDefaultButtonType() {
        return ButtonType.UNKNOWN;
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.plug;
    }

    @Override
    public int getDeviceIconStatus(int status) {
        // Only status 0 uses the disconnected icon; every other value, including negative ones,
        // shows the connected icon.
        if (status == 0) {
            return R.drawable.plug_disconnected;
        } else {
            return R.drawable.plug_connected;
        }
    }

    /**
     * Runs the link steps in a fixed order: validate against this device's room, store the origin
     * and Bluetooth key, update the dialog, locate the device, update the dialog again, then link
     * and persist the returned kit. Every failure, including an empty kit, is rethrown wrapped in
     * FailureDeviceActionException.
     */
    @Override
    public final void linkDevice(Context context, ConnectingDialogFragment dialog, int action) throws FailureDeviceActionException {
        try {
            DeviceLinkManager linkManager = DeviceLinkManager.getInstance(context);
            linkManager.validateDevice(this, Room.getByUid(context, this.roomUid));

            DeviceManager manager = DeviceManager.getInstance(context);
            manager.updateOriginKey(this.uid, this.origin, this.bluetoothKey);

            // Android views may only be changed on the main thread, so dialog updates go through a
            // main-looper Handler. post returns at once and does not wait for the runnable to run.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ConfigureStatusRunnable(
                    context,
                    dialog,
                    1
            ));
            GPIOrderManager.getInstance(context).locate(this, 3);

            handler = new Handler(Looper.getMainLooper());
            handler.post(new LinkingStatusRunnable(
                    context,
                    dialog,
                    0
            ));
            // An empty list counts as failure before anything is written to the database.
            ArrayList<Device> kit = manager.linkDevice(this, action);

            if (kit.isEmpty()) {
                throw new Exception("No devices linked");
            }

            DatabaseManager dbManager = DatabaseManager.getInstance(context);
            ContentValues values = new ContentValues();
            // This clears kit_uid on rows linked to this device's uid once, then saves each kit
            // member.
            values.put("kit_uid", "");
            dbManager.updateByKit(
                    values,
                    new String[] {this.uid}
            );
            for (Device deviceKitItem : kit) {
                dbManager.saveDevice(deviceKitItem);
            }

            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new FailureDeviceActionException(ex);
        }
    }

    /**
     * Runs staged setup with step[0] as both input and output. The switch enters at that value
     * and, having no break, falls through every later case, adding one after each stage finishes.
     * Entering at 0 runs all four stages and leaves 4; entering at 3 runs two and leaves 5. A
     * value with no case, such as 1 or 5, runs nothing and returns true. An interrupted sleep
     * returns false with step[0] counting only finished stages, and a FailureDeviceActionException
     * from a device action reaches the caller.
     */
    @Override
    public final boolean validate(Context context, ContentValues contentValues, int[] step) throws FailureDeviceActionException {
        // The parent's boolean result is discarded; only an exception from it stops this method.
        super.validate(context, contentValues, step);

        try {
            ArrayList<DoublePlugRow> devices = new ArrayList<>();
            // Collects every stored row with this device's bluetoothId, which can include this
            // device's own row. Each row becomes a DoublePlugRow filled by parse.
            Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().query(
                    "device",
                    null,
                    "bluetooth_id=?",
                    new String[] {this.bluetoothId},
                    null,
                    null,
                    null
            );

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DoublePlugRow device = new DoublePlugRow(cursor);
                    devices.add(device);
                }
            }
            cursor.close();

            switch (step[0]) {
                case 0:
                    sendDialogUpdate(context, "Process pairing");
                    this.enablePairing(context, true);
                    step[0]++;
                    Thread.sleep(1500);
                case 2:
                    sendDialogUpdate(context, "Reboot");
                    this.reboot(context);
                    Thread.sleep(1500);
                    step[0]++;
                case 3:
                    sendDialogUpdate(context, "Write multi open close one");
                    // Each row is sent off, on, then off, with 1 s pauses. Every call goes through
                    // that row's own communication method and fallback.
                    for (DoublePlugDevice item: devices) {
                        item.turnOff(context);
                        Thread.sleep(1000);
                        item.turnOn(context);
                        Thread.sleep(1000);
                        item.turnOff(context);
                        Thread.sleep(1000);
                    }
                    step[0]++;
                case 4:
                    sendDialogUpdate(context, "Reset factory");
                    this.resetFactory(context);

                    //make sure it is reset in the cloud
                    for (DoublePlugDevice item: devices) {
                        // The uid match skips this device, which was reset directly above, so only
                        // the other rows get a reset_factory request.
                        if (item.uid.equals(this.uid)) {
                            continue;
                        }

                        HashMap<String, String> item2Data = new HashMap<>();
                        item2Data.put("uid", item.uid);
                        item2Data.put("reset_factory", "1");
                        actionMobile(context, item2Data);
                    }

                    step[0]++;
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }
}
