/*
 * Plug device model that draws its list card, switches the plug, runs a staged validation and
 * links it to a room. turnOn and turnOff send action code 0 or 1 through the API or Bluetooth, as
 * getCommunicationMethod decides, and when actionRetry allows it a failed path falls back once to
 * the other. A successful Bluetooth write sets the shared status field, where 1 means on, and
 * broadcasts it; buildUI reads status, timer and lastChange to choose between a turn-off countdown
 * and plain status text. validate chains pairing, reboot, an off/on cycle watched through flood
 * device logs and a factory reset.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;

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
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Room;
import database.CalendarUtils;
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
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getDeviceIconStatus and getDeviceStatus branch on PLUG_FLOOD, so they also cover a plug whose
 * type field holds that value instead of PLUG.
 */
public class PlugDevice extends Device {
    /**
     * Equals the action code turnOn sends (0), not the status value 1 that buildUI and
     * getDeviceStatus treat as on.
     */
    public static final int STATE_ON = 0;

    public PlugDevice() {
        // Both the current and the original type start as PLUG.
        type = originalType = DeviceType.PLUG;
    }

    @Override
    public final void buildUI(Context context, RecyclerView.ViewHolder viewHolder) {
        // Any other ViewHolder type makes this cast throw ClassCastException.
        DeviceCardViewHolder holder = (DeviceCardViewHolder) viewHolder;

        // Stored timestamps are read as UTC with a space between date and time; a new formatter
        // per call keeps SimpleDateFormat, which is not thread-safe, from being shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("utc"));

        holder.description.setText(this.desc);
        // Last change
        if (lastChange == null || lastChange.isEmpty() || lastChange.equals("null")) {
            // A null, empty or literal "null" lastChange shows the no-changes text without any
            // parsing.
            holder.lastChangeText.setText(context.getString(R.string.no_changes));
        } else {
            Date date;
            try {
                date = dateFormat.parse(lastChange);
            } catch (ParseException ex) {
                // Second try for values with a T separator: the T becomes a space and the last two
                // characters are dropped before parsing again; if that fails too, the no-changes
                // text is shown.
                String aux = lastChange.replace('T', ' ').substring(0, lastChange.length() - 2);
                try {
                    date = dateFormat.parse(aux);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = null;
                }
            }
            if (date != null) {
                // Shown relative to now, at second granularity and in abbreviated form.
                holder.lastChangeText.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            } else {
                holder.lastChangeText.setText(context.getString(R.string.no_changes));
            }
        }

        // Cargar imagen
        Drawable draw = DeviceIcons.IconLoader.getDrawable(context, getDeviceIcon());
        holder.icon.setImageDrawable(draw);
        // The countdown applies only when a positive timer, in seconds, is set and status is above
        // zero; otherwise any countdown is dropped and the plain status is shown.
        if (this.timer != null && this.timer > 0 && this.status > 0) {
            Calendar lastChangeTime = Calendar.getInstance();
            try {
                // If lastChange fails both parses here, the calendar keeps the current time, so
                // the countdown starts from now plus the timer.
                lastChangeTime.setTime(dateFormat.parse(lastChange));
            } catch (ParseException e) {
                try {
                    lastChangeTime.setTime(dateFormat.parse(lastChange.replace('T', ' ').substring(0, Math.max(0, lastChange.length() - 2))));
                } catch (ParseException e1) {
                }
            }
            // The turn-off moment is lastChange plus timer seconds; for example a 600 s timer
            // switched on 240 s ago ends 360 s from now.
            lastChangeTime.add(Calendar.SECOND, this.timer);

            Date today = new Date();
            // If that moment has passed, nothing here changes: a countdown already on the holder
            // keeps running and the status text is not rewritten.
            if (lastChangeTime.getTimeInMillis() > today.getTime()) {
                // Despite its name this holds milliseconds, the unit the timers take; in the
                // example above it is about 360000.
                long seconds = lastChangeTime.getTimeInMillis() - (new Date()).getTime();

                if (holder.countDownTimer == null) {
                    holder.countDownTimer = new TurnOffTimerOne(seconds, holder, context).start();
                } else {
                    // A recycled holder keeps its timer, so it is replaced only when the new
                    // remaining time differs by more than one second from the last tick; 359000
                    // against a stored 359500 keeps the running timer.
                    if (Math.abs(seconds - holder.remainingMillis) > 1000L) {
                        holder.countDownTimer.cancel();
                        holder.countDownTimer = new TurnOffTimerTwo(seconds, holder, context).start();
                    }
                }
            }

        } else {
            // The holder may still carry a countdown from an earlier bind, so it is cancelled and
            // cleared before the static status is shown.
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
                holder.countDownTimer = null;
            }
            holder.statusText.setText(getDeviceStatus(context));
            // Only status 1 switches the toggle on; any other value leaves the toggle as it
            // already was.
            if (this.status == 1)
                holder.toggle.setState(true);
        }
        // Every bind resets the same layout for a plug card: status and toggle shown, toggle bound
        // to this device, detail, both action buttons and the extra layout hidden, bottom padding
        // 35.
        holder.toggleLayout.setVisibility(View.VISIBLE);
        holder.toggle.setDevice(this);
        holder.detailLayout.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.toggleLayout.setVisibility(View.VISIBLE);
        holder.firstActionButton.setVisibility(View.GONE);
        holder.secondActionButton.setVisibility(View.GONE);
        holder.extraLayout.setVisibility(View.GONE);
        holder.container.setPadding(0, 0, 0, 35);
    }

    @Override
    public final boolean validate(Context context, ContentValues values, int[] step) throws FailureDeviceActionException {
        // The base result is not used; only an exception from it stops validation here.
        super.validate(context, values, step);

        try {
            // No case ends with break: starting from step[0], the matching stage and every later
            // one run, each adding one to step[0] when done. If a stage throws, step[0] still
            // names it, so a later call with the same array resumes at that stage.
            switch (step[0]) {
                case 0:
                    this.sendDialogUpdate(context, "Process pairing");
                    this.enablePairing(context, true);
                    // An interrupt during this pause makes validate return false with step[0]
                    // unchanged.
                    Thread.sleep(1500);
                    step[0]++;
                case 1:
                    this.sendDialogUpdate(context, "Reboot");
                    this.reboot(context);
                    Thread.sleep(1500);
                    step[0]++;
                case 2:
                    this.sendDialogUpdate(context, "Write multi open close one");
                    final BroadcastHelper bh = BroadcastHelper.getInstance(context);

                    // Feedback from flood device
                    Location location = Location.getLocation(context);
                    // Stage 2 needs at least one flood device in the current location; with none
                    // it throws and step[0] stays at 2.
                    List<Device> touchs = location.getDevicesByType(context, DeviceType.FLOOD);
                    if (touchs.isEmpty())
                        throw new FailureDeviceActionException("No hay dispositivos de comprobación añadidos a la localización");

                    // Listen for the broadcasts of every flood device
                    IntentFilter filter = new IntentFilter();
                    // Each flood device uid is registered as a broadcast action, so the receiver
                    // hears log broadcasts from all of them.
                    for (Device touch : touchs) {
                        filter.addAction(touch.uid);
                    }
                    // Starts with no permits; FloodLogReceiver releases one per flood log
                    // broadcast, and the fair flag serves waiters in arrival order.
                    final Semaphore semaphore = new Semaphore(0, true);
                    final FloodLogReceiver r = new FloodLogReceiver(semaphore);
                    bh.registerReceiver(r, filter);

                    // Off, then on, each followed by a wait of up to 30 seconds for a flood log.
                    // The tryAcquire result is not checked, so a missing log only costs the
                    // timeout; permits add up, so two logs after turning off let the second wait
                    // return at once.
                    this.turnOff(context);
                    semaphore.tryAcquire(30, TimeUnit.SECONDS);

                    this.turnOn(context);
                    semaphore.tryAcquire(30, TimeUnit.SECONDS);

                    // Removed only after both waits, so logs from either switch are counted.
                    bh.unregisterReceiver(r);

                    step[0]++;
                case 3:
                    this.sendDialogUpdate(context, "Reset factory");
                    // After the reset, the default branch returns true; entering with step[0] at 4
                    // or above returns true at once.
                    this.resetFactory(context);
                    step[0]++;
                default:
                    return true;
            }
        } catch (InterruptedException ignored) {
            ignored.printStackTrace();
            return false;
        }
    }

    @Override
    public final DeviceType[] getAllowedTypes(int category) {
        // Every branch below reassigns types, so this initial value is never returned.
        DeviceType[] types = new DeviceType[]{DeviceType.PLUG};

        // Categories 0, 4 and 1 allow one fixed type each; category 2 allows PLUG_SECURITY_AC only
        // when compareVersions ranks version at 2.6.2 or above, category 3 allows none, and any
        // other category grows with version: below 2.3 PLUG and ACCESS_DOOR, then PLUG_FLOOD
        // added, and from 2.6.2 PLUG_SECURITY too.
        if (category == 0) {
            types = new DeviceType[]{DeviceType.PLUG_FLOOD};
        } else if (category == 4) {
            types = new DeviceType[]{DeviceType.PLUG};
        } else if (category == 1) {
            types = new DeviceType[]{DeviceType.ACCESS_DOOR};
        } else if (category == 2) {
            if (CalendarUtils.compareVersions(version, "2.6.2") >= 0) {
                types = new DeviceType[]{DeviceType.PLUG_SECURITY_AC};
            } else {
                types = new DeviceType[0];
            }
        } else if (category == 3) {
            types = new DeviceType[0];
        } else {
            if (CalendarUtils.compareVersions(version, "2.3") < 0) {
                types = new DeviceType[]{DeviceType.PLUG, DeviceType.ACCESS_DOOR};
            } else if (CalendarUtils.compareVersions(version, "2.6.2") < 0) {
                types = new DeviceType[]{DeviceType.PLUG, DeviceType.PLUG_FLOOD, DeviceType.ACCESS_DOOR};
            } else {
                types = new DeviceType[]{DeviceType.PLUG, DeviceType.PLUG_FLOOD, DeviceType.ACCESS_DOOR, DeviceType.PLUG_SECURITY};
            }
        }
        return types;
    }

    /**
     * Sends action code 0; the Bluetooth path maps it to status 1.
     */
    public final void turnOn(final Context context) throws FailureDeviceActionException {
        // When the action cannot be executed, returns without sending anything and without an
        // exception.
        if (!checkActionCanBeExecuted(context))
            return;

        // Method 0 throws, 1 goes through the API, 2 through Bluetooth, and any other value sends
        // nothing; actionRetry decides whether the chosen path may fall back to the other.
        final int com = this.getCommunicationMethod(context);
        if (com == 0) {
            throw new FailureDeviceActionException("Cannot communicate with device");
        }
        if (com == 1) {
            // Enviar cmd por API
            actionViaApi(context, 0, actionRetry(context, com));
        } else if (com == 2) {
            // Enviar cmd por BLUETOOTH
            actionViaBle(context, 0, actionRetry(context, com));
        }
    }

    /**
     * Same flow as turnOn with action code 1, which the Bluetooth path maps to status 0.
     */
    public final void turnOff(final Context context) throws FailureDeviceActionException {
        if (!checkActionCanBeExecuted(context))
            return;

        final int com = this.getCommunicationMethod(context);
        if (com == 0) {
            throw new FailureDeviceActionException("Cannot communicate with device");
        }
        if (com == 1) {
            // Enviar cmd por API
            actionViaApi(context, 1, actionRetry(context, com));
        } else if (com == 2) {
            // Enviar cmd por BLUETOOTH
            actionViaBle(context, 1, actionRetry(context, com));
        }
    }

    /**
     * Broadcasts change 2 for this uid, posts uid and action as JSON, then blocks the calling
     * thread up to 30 seconds until a listener writes reply and notifies.
     */
    public final void actionViaApi(final Context context, int action, final boolean retryAllowed) throws FailureDeviceActionException {
        // Preparar evento para modificación en curso
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        intent.putExtra("change", 2);
        final BroadcastHelper bh = BroadcastHelper.getInstance(context);
        bh.sendBroadcast(intent);
        // Enviar solicitud de activación/desactivación de plug a la API
        final int[] reply = {999}; // Respuesta del servidor
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("action", action);
            final ActionRequest jsObjRequest = new ActionRequest(context.getString(R.string.api_url) + "/api/1.0/device/action", json
                    , new SwitchActionResponseListener(this, reply, bh, context, action, 1) // Éxito
                    , new ActionErrorListener(context, reply) // Fracaso
                    , context);
            MainApplication.instance.enqueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            // No request was enqueued, so reply stays 999 and the check below takes the failure
            // path.
            synchronized (reply) {
                reply[0] = 999;
                reply.notify();
            }
        }
        // If a listener notifies before this wait begins, the wake-up is missed and the wait lasts
        // the full 30 seconds, but reply[0] is read afterwards, so the outcome still holds; an
        // interrupt ends the wait early and falls through to the same check.
        synchronized (reply) {
            try {
                // Timeout 30 segundos
                reply.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (reply[0] != 999) {
                // Todo ok
                return;
            } else {
                // Falls back once: the Bluetooth attempt gets retryAllowed false, so if it also
                // fails it throws its BLE error instead of coming back here.
                if (retryAllowed)
                    actionViaBle(context, action, false);
                else
                    throw new FailureDeviceActionException("Failed enabling plug via API");
            }
        }
    }

    /**
     * Broadcasts change 3, writes the action over Bluetooth, then updates this device and
     * broadcasts the result; change 0 is sent only after a successful write.
     */
    public final void actionViaBle(final Context context, int action, final boolean retryAllowed) throws FailureDeviceActionException {
        // Preparar evento para modificación en curso
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        intent.putExtra("change", 3);
        final BroadcastHelper bh = BroadcastHelper.getInstance(context);
        bh.sendBroadcast(intent);
        // Enviar solicitud de activación/desactivación de plug por Bluetooth
        try {
            // Only UnknownErrorException and BluetoothInitializationException from the steps below
            // lead to the fallback; other exceptions propagate.
            GPIOrderManager.getInstance(context).write(this, action);

            // Comando aplicado. Hacemos los procesos correspondientes para que la interfaz muestre los cambios
            LogEntry log = new LogEntry();
            // The log keeps the raw action code as its status, while the status field below gets
            // the converted value.
            log.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE;
            log.status = action;
            log.deviceType = DeviceType.PLUG;
            // The action code is mapped to status, where status == 1 is shown as on and action 0
            // means on.
            status = action == 0 ? 1 : 0;
            // These timestamps are what buildUI later parses to place the timer countdown.
            this.lastActivity = this.lastChange = log.datetime;
            try {
                // An interrupted cache sync is ignored and the update carries on.
                this.cacheSync(context);
            } catch (InterruptedException ignored) {
            }
            actionMobile(context, "status");
            PushNotification pushNotification = new PushNotification();
            pushNotification.log = log;
            pushNotification.device = this;
            // Hands the log and this device to PushNotification.broadcast so the rest of the app
            // sees the change.
            pushNotification.broadcast(context);
            // Devolver el estado de modificación en curso
            Intent intentBle = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intentBle.putExtra("uid", uid);
            intentBle.putExtra("change", 0);
            bh.sendBroadcast(intentBle);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            // Mirror of the API fallback: the API gets one try with retryAllowed false, and its
            // failure throws the API error.
            if (retryAllowed)
                actionViaApi(context, action, false);
            else
                throw new FailureDeviceActionException("Failed enabling plug via BLE");
        }
    }

    /**
     * Links the plug to its room through DeviceLinkManager and DeviceManager, posting progress
     * stages 4 and 5 to the dialog; any exception is wrapped in FailureDeviceActionException.
     */
    @Override
    public final void linkDevice(Context context, ConnectingDialogFragment cf, int parameters) throws FailureDeviceActionException {
        try {
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, roomUid));

            DeviceManager deviceManager = DeviceManager.getInstance(context);

            // The origin and Bluetooth key are stored before the Bluetooth locate call.
            deviceManager.updateOriginKey(uid, origin, bluetoothKey);
            // Dialog updates go through a main-looper Handler, so this method can run on a
            // background thread.
            new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, cf, 4));
            GPIOrderManager.getInstance(context).locate(this, 3);
            new Handler(Looper.getMainLooper()).post(new StatusMessageTask(context, cf, 5));
            ArrayList<Device> devices = deviceManager.linkDevice(this, parameters);
            // Only the first linked device is used, its JSON overwriting this object's fields; an
            // empty list becomes an exception and is wrapped like any other failure.
            if (!devices.isEmpty()) {
                JSONObject deviceJson = devices.get(0).toJSONObject();
                this.parse(deviceJson);
                // Replace kit uid with empty uid
                DatabaseManager dbm = DatabaseManager.getInstance(context);
                // Writes an empty kit_uid for the rows matched by this device's uid, then saves
                // the device.
                ContentValues cv = new ContentValues();
                cv.put("kit_uid", "");
                dbm.updateByKit(cv, new String[]{this.uid});
                dbm.saveDevice(this);
            } else {
                throw new Exception("No devices linked");
            }
        } catch (Exception e) {
            // Fallo al enlace
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }

    /**
     * The support level methods return constants, so capabilities do not depend on version or
     * type.
     */
    @Override
    public final DeviceInfo.SupportLevel supportsLocalize() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemovePermissions() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsAdvancedSettings() {
        return DeviceInfo.SupportLevel.SUPPORTED;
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
    public final DeviceInfo.SupportLevel supportsTimer() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsProximityChange() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTemporaryTrigger() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsDoubleStateButton() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.plug;
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.PLUG);
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.on_off);
    }

    /**
     * For PLUG_FLOOD, status 0 shows the humidity icon and anything else the flood-off icon; for
     * other types status 0 shows disconnected and anything else connected.
     */
    @Override
    public int getDeviceIconStatus(int status) {
        if (type == DeviceType.PLUG_FLOOD) {
            if (status == 0) {
                return R.drawable.icon_humidity;
            } else {
                return R.drawable.icon_plug_flood_off;
            }
        }
        if (status == 0) {
            return R.drawable.plug_disconnected;
        } else {
            return R.drawable.plug_connected;
        }
    }

    @Override
    public HashMap<String, Integer> getEvents(Context context) {

        // Keys are localized labels; values follow the status convention, 1 on and 0 off, the
        // reverse of the action codes turnOn and turnOff send.
        HashMap<String, Integer> map = new HashMap<>();
        map.put(context.getString(R.string.turns_on), 1);
        map.put(context.getString(R.string.turns_off), 0);
        return map;
    }

    @Override
    public HashMap<String, Integer> getActions(Context context) {

        // Same label-to-code map as getEvents.
        HashMap<String, Integer> map = new HashMap<>();
        map.put(context.getString(R.string.turns_on), 1);
        map.put(context.getString(R.string.turns_off), 0);
        return map;
    }

    @Override
    public Device.ButtonType getDefaultButtonType() {
        return ButtonType.UNKNOWN;
    }

    @Override
    public Device.ButtonType[] getAllowedButtonTypes() {
        // Returns null rather than an array, so callers must check before iterating.
        return null;
    }

    @Override
    public String getDeviceStatus(Context ctx) {
        // Only status 1 counts as on, or closed for PLUG_FLOOD; every other value shows off, or
        // opened.
        if (type == DeviceType.PLUG_FLOOD) {
            if (this.status == 1) {
                return ctx.getString(R.string.closed);
            } else {
                return ctx.getString(R.string.opened);
            }
        }
        if (this.status == 1) {
            return ctx.getString(R.string.status_on);
        } else {
            return ctx.getString(R.string.status_off);
        }
    }
}
