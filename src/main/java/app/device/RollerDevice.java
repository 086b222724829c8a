/*
 * Roller-shade device model that sends open (1) and close (2) actions over Bluetooth or the HTTP
 * API, draws its RecyclerView row and links the hardware. A send that fails with retry allowed is
 * resent once on the other channel with retry false, so the two send methods cannot bounce back
 * and forth. The API path posts a request and then blocks the calling thread for up to 30 seconds
 * on a shared int array. The error listener writes 999 (failure) there; a success response only
 * registers an ActionWaitReceiver, whose later broadcast writes 0x1e and wakes the caller. Each
 * send path broadcasts change 2 or 3 on start and change 0 when it finishes without throwing.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Device.ButtonType;
import com.sylemex.sentiolibrary.models.Device.DeviceType;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.LogEntry.LogType;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

import api.ApiRequest;
import broadcast.BroadcastHelper;
import compat.DeviceIcons;
import database.CalendarUtils;
import database.MainApplication;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceViewHolder;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import util.ResponseParser;
import util.HeaderUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RollerDevice extends Device {

    /**
     * Communication code for which openRoller and closeRoller throw instead of sending.
     */
    final static public int METHOD_NONE = 0;

    public RollerDevice() {
        type = DeviceType.ROLLER;
    }

    /**
     * Sends action code 1 on the channel the device reports. Code 2 means Bluetooth and code 1
     * means the API. Any other code falls through and does nothing.
     */
    public final void openRoller(Context context) throws FailureDeviceActionException {
        // When the check fails the action is dropped silently: no exception, no broadcast.
        if (!checkActionCanBeExecuted(context)) {
            return;
        }

        int method = getCommunicationMethod(context);

        switch (method) {
            case 2:
                // The flag from actionRetry decides whether a failed Bluetooth write falls back to
                // the API once.
                boolean retry = actionRetry(context, communicationMethod);
                sendActionViaBluetooth(context, 1, retry);
                break;
            case 1:
                // When true, an API send that gets no success signal within 30 seconds falls back
                // to Bluetooth once.
                boolean retryApi = actionRetry(context, communicationMethod);
                sendActionViaApi(context, 1, retryApi);
                break;
            case METHOD_NONE:
                throw new FailureDeviceActionException("Cannot communicate with device");
        }
    }

    /**
     * Mirrors openRoller but sends action code 2.
     */
    public final void closeRoller(Context context) throws FailureDeviceActionException {
        if (!checkActionCanBeExecuted(context)) {
            return;
        }

        int method = getCommunicationMethod(context);

        switch (method) {
            case 2:
                boolean retry = actionRetry(context, communicationMethod);
                sendActionViaBluetooth(context, 2, retry);
                break;
            case 1:
                boolean retryApi = actionRetry(context, communicationMethod);
                sendActionViaApi(context, 2, retryApi);
                break;
            case METHOD_NONE:
                throw new FailureDeviceActionException("Cannot communicate with device");
        }
    }

    /**
     * Rebinds one list row from the current fields. status 1 sets the toggle on, 2 sets it off,
     * and anything else passes null. The countdown timer stored on the holder is started, kept,
     * restarted or cancelled so it matches lastChange plus timer. The parsed lastChange is also
     * reused as the countdown base.
     */
    @Override
    public final void buildUI(final Context context, RecyclerView.ViewHolder _holder) {
        final DeviceViewHolder holder = (DeviceViewHolder) _holder;
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        Date time = null;
        // lastChange is read as UTC, so the relative text is right whatever the phone's zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("utc"));

        holder.descView.setText(desc);

        // The literal text "null" is treated like an absent value and shows the no-changes label.
        if (lastChange != null && !lastChange.isEmpty() && !lastChange.equals("null")) {
            try {
                time = sdf.parse(lastChange);
            } catch (ParseException e) {
                // The fallback swaps a 'T' date-time separator for a space and cuts the last two
                // characters. Math.max keeps substring from throwing on strings shorter than two
                // characters.
                String normalized = lastChange.replace('T', ' ');
                String fakeDate = normalized.substring(0, Math.max(0, normalized.length() - 2));
                try {
                    time = sdf.parse(fakeDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    time = null;
                }
            }
            if (time != null) {
                // Abbreviated relative span against the current time, rounded to seconds.
                holder.lastChangeView.setText(DateUtils.getRelativeTimeSpanString(time.getTime(),
                        (new Date()).getTime(),
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE));
            } else {
                holder.lastChangeView.setText(context.getString(R.string.no_changes));
            }
        } else {
            holder.lastChangeView.setText(context.getString(R.string.no_changes));
        }

        Object lock = DeviceIcons.lock;
        // The row icon is the plain blind drawable whatever the status; getDeviceIconStatus is not
        // used here.
        Drawable statusIcon = DeviceIcons.Loader.getIcon(context, R.drawable.blind);
        holder.icon.setImageDrawable(statusIcon);

        //elements
        SettingsToggle toggle = holder.toggle;
        toggle.setDevice(this);

        holder.statusView.setText(getDeviceStatus(context));
        if (status == 2) {
            toggle.setState(false);
        } else if (status == 1) {
            toggle.setState(true);
        } else {
            toggle.setState(null);
        }

        // The countdown needs a timer length, an active status and a parsed lastChange. Its end is
        // lastChange plus timer seconds.
        if (timer > 0 && status > 0 && time != null) {
            //time that can already have passed
            Calendar timerTime = Calendar.getInstance();
            timerTime.setTime(time);
            // Example: if lastChange was 30 s ago and timer is 90, the end lies 60 s ahead, so
            // millis below is 60000.
            timerTime.add(Calendar.SECOND, timer);

            //if it has not already passed
            if (timerTime.getTimeInMillis() > (new Date().getTime())) {
                long millis = (timerTime.getTimeInMillis() - (new Date()).getTime());
                // First bind with a running timer: start a fresh countdown.
                if (holder.timer == null) {
                    holder.timer = new RollerCountdownTimer(millis, holder, context);
                    holder.timer.start();
                } else {
                    // timeLeft is the value the running timer last wrote on its tick. A restart
                    // happens only when the two drift apart by more than one second, so frequent
                    // rebinds keep the same countdown. Example: timeLeft 59400 and millis 59000
                    // give a difference of 400, so the timer keeps running.
                    long difference = Math.abs(millis - holder.timeLeft);
                    if (difference > 1000) {
                        holder.timer.cancel();
                        // The replacement uses the twin timer class; it ticks and finishes the
                        // same way.
                        holder.timer = new RollerCountdownTimerWithResources(millis, holder, context);
                        holder.timer.start();
                    }
                }
            } else if (holder.timer != null) {
                holder.timer.cancel();
                holder.timer = null;
            }
        } else {
            // No active timer: drop any stale countdown. Status text and toggle are set again
            // because the timer may have overwritten the status text.
            if (holder.timer != null) {
                holder.timer.cancel();
                holder.timer = null;
            }
            holder.statusView.setText(getDeviceStatus(context));

            if (status == 2) {
                toggle.setState(false);
            } else if (status == 1) {
                toggle.setState(true);
            } else {
                toggle.setState(null);
            }
        }

        // Every branch ends with the same layout: status and controls shown, info, progress and
        // footer hidden, and 35 px bottom padding.
        holder.statusView.setVisibility(View.VISIBLE);
        holder.controlsView.setVisibility(View.VISIBLE);
        holder.infoView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.footerView.setVisibility(View.GONE);
        holder.itemView.setPadding(0, 0, 0, 35);
    }

    /**
     * Posts the action and waits for its outcome on result. If result still holds 999 after the
     * wait, either the error path ran or no ActionWaitReceiver broadcast arrived in time. In that
     * case the action goes to Bluetooth when retry is true, and otherwise an exception is thrown.
     */
    public final void sendActionViaApi(final Context context, final int status, boolean retry) throws FailureDeviceActionException {
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        intent.putExtra("change", 2);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        broadcastHelper.sendBroadcast(intent);

        // Starting at 999 means a plain timeout reads as failure. Only ActionWaitReceiver writes a
        // different value.
        final int[] result = {999};

        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("uid", uid);
            requestJson.put("action", status);

            // The JSON body carries uid and the action code. The URL is the configured api_url
            // plus the action path.
            ActionRequest request = new ActionRequest(
                    context.getString(R.string.api_url) + "/api/1.0/device/action",
                    requestJson,
                    new ActionResponseListener(broadcastHelper, result),
                    new ActionErrorListener(context, result),
                    context
            );

            MainApplication.instance.enqueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that cannot be built is marked as failure. The wait below still runs, because
            // the notify comes before it.
            synchronized (result) {
                result[0] = 999;
                result.notify();
            }

        }

        synchronized (result) {
            try {
                // Returns early when a listener or receiver notifies result, and otherwise after
                // 30000 ms. Either way result[0] decides what happens next.
                result.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (result[0] == 999) {
                if (retry) {
                    // retry false here stops the Bluetooth path from calling back into the API on
                    // its own failure.
                    sendActionViaBluetooth(context, status, false);
                } else {
                    throw new FailureDeviceActionException("Failed to send Roller action via API with status " + status);
                }
            }

            // Reached only when no exception was thrown, after either API success or a Bluetooth
            // fallback that finished.
            intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent.putExtra("uid", uid);
            intent.putExtra("change", 0);
            broadcastHelper.sendBroadcast(intent);
        }
    }

    /**
     * Writes the action over the GPI order manager. Only after a write that throws nothing does it
     * update local state, cache it, report the status and push a notification carrying a new log
     * entry.
     */
    public final void sendActionViaBluetooth(final Context context, int status, boolean retry) throws FailureDeviceActionException {
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", uid);
        intent.putExtra("change", 3);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        broadcastHelper.sendBroadcast(intent);

        try {
            GPIOrderManager orderManager = GPIOrderManager.getInstance(context);
            // If this throws one of the two caught types, none of the state updates below happen.
            orderManager.write(this, status);

            LogEntry log = new LogEntry();
            log.logType = LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE;
            log.status = status;
            log.deviceType = DeviceType.ROLLER;

            // The local fields mirror the sent action, with both timestamps taken from the new log
            // entry's datetime. buildUI then starts the countdown from this lastChange.
            this.status = status;
            this.lastChange = log.datetime;
            this.lastActivity = log.datetime;

            // An interrupted cache sync is ignored, and the status report and broadcasts still
            // follow.
            try {
                this.cacheSync(context);
            } catch (InterruptedException e) {
            }

            this.actionMobile(context, "status");

            // broadcast
            PushNotification push = new PushNotification();
            push.log = log;
            push.device = this;
            push.broadcast(context);

            intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent.putExtra("uid", uid);
            intent.putExtra("change", 0);
            broadcastHelper.sendBroadcast(intent);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            if (retry) {
                // retry false keeps the API path from sending back to Bluetooth.
                sendActionViaApi(context, status, false);
            } else {
                throw new FailureDeviceActionException(ResponseParser.formatMessage("Failed roller action status ", status));
            }
        }
    }

    /**
     * Maps each localized label to the same action code that openRoller (1) and closeRoller (2)
     * send.
     */
    @Override
    public final HashMap<String, Integer> getActions(Context context) {
        HashMap<String, Integer> actions = new HashMap<>();
        actions.put(context.getString(R.string.opens), 1);
        actions.put(context.getString(R.string.closes), 2);
        return actions;
    }

    /**
     * Button types exist only for rollers whose originalType is DOUBLE_SWITCHER; other rollers get
     * null.
     */
    @Override
    public final ButtonType[] getAllowedButtonTypes() {
        if (originalType == DeviceType.DOUBLE_SWITCHER) {
            return new ButtonType[]{
                    ButtonType.SWITCH_MULTI,
                    ButtonType.BUTTON_MULTI
            };
        }
        return null;
    }

    /**
     * mode is not read. When compareVersions returns a negative value for version against "2.3", a
     * DOUBLE_SWITCHER-origin roller may also become STANDBY or TIMER. Rollers of any other origin
     * may only switch between DOUBLE_PLUG and ROLLER.
     */
    @Override
    public final DeviceType[] getAllowedTypes(int mode) {
        if (originalType == DeviceType.DOUBLE_SWITCHER) {
            if(CalendarUtils.compareVersions(version, "2.3") < 0) {
                return new DeviceType[]{
                    DeviceType.DOUBLE_SWITCHER,
                    DeviceType.LIGHTING,

                    DeviceType.STANDBY,
                    DeviceType.TIMER,

                    DeviceType.ROLLER
                };
            }else{
                return new DeviceType[]{
                        DeviceType.DOUBLE_SWITCHER,
                        DeviceType.LIGHTING,

                        DeviceType.ROLLER
                };
            }
        } else {
            return new DeviceType[]{
                    DeviceType.DOUBLE_PLUG,
                    DeviceType.ROLLER
            };
        }
    }

    @Override
    public final ButtonType getDefaultButtonType() {
        // Matches getAllowedButtonTypes: SWITCH_MULTI for DOUBLE_SWITCHER origin, UNKNOWN
        // otherwise.
        if (originalType == DeviceType.DOUBLE_SWITCHER) {
            return ButtonType.SWITCH_MULTI;
        }
        return ButtonType.UNKNOWN;
    }

    @Override
    public final int getDeviceIcon() {
        return R.drawable.blind;
    }

    /**
     * Same status codes as the toggle: 2 shows the down blind, 1 the up blind, and any other value
     * the plain icon.
     */
    @Override
    public final int getDeviceIconStatus(int status) {
        if (status == 2) {
            return R.drawable.blind_down;
        } else if (status == 1) {
            return R.drawable.blind_up;
        } else {
            return R.drawable.blind;
        }
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.ROLLER_SHADE_VERTICAL);
    }

    /**
     * Events use the same label-to-code pairs as getActions.
     */
    @Override
    public final HashMap<String, Integer> getEvents(Context context) {
        HashMap<String, Integer> actions = new HashMap<>();
        actions.put(context.getString(R.string.opens), 1);
        actions.put(context.getString(R.string.closes), 2);
        return actions;
    }

    @Override
    public final String getFunction(Context context) {
        return context.getString(R.string.ROLLER_SHADE_VERTICAL);
    }

    /**
     * Validates the device against its room, stores the origin key, locates the device with
     * argument 3, then asks DeviceManager to link it. Any failure along the way, including an
     * empty link result, reaches the caller as FailureDeviceActionException.
     */
    @Override
    public final void linkDevice(final Context context, final ConnectingDialogFragment fragment, final int timer) throws FailureDeviceActionException {
        try {
            DeviceLinkManager deviceLinkManager = DeviceLinkManager.getInstance(context);
            deviceLinkManager.validateDevice(this, Room.getByUid(context, roomUid));

            final DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(uid, origin, bluetoothKey);

            final RollerDevice device = this;

            // Dialog text changes go through the main looper so this method can update the UI from
            // whatever thread calls it.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    fragment.updateMessage(context.getResources().getString(R.string.label_configuring_device));
                }
            };
            mainHandler.post(myRunnable);

            GPIOrderManager.getInstance(context).locate(device, 3);

            // The completed message is posted before linkDevice and the database writes below have
            // run.
            Handler mainHandler2 = new Handler(Looper.getMainLooper());
            Runnable myRunnable2 = new Runnable() {
                @Override
                public void run() {
                    fragment.updateMessage(context.getResources().getString(R.string.label_completed));
                }
            };
            mainHandler2.post(myRunnable2);

            // timer is passed through unchanged from the caller.
            ArrayList<Device> devices = deviceManager.linkDevice(device, timer);

            if (!devices.isEmpty()) {
                DatabaseManager dbManager = DatabaseManager.getInstance(context);

                ContentValues values = new ContentValues();
                // Clears kit_uid on the rows tied to this uid once, before the linked devices are
                // saved.
                values.put("kit_uid", "");
                dbManager.updateByKit(values, new String[]{this.uid});
                for (Device mDevice : devices) {
                    dbManager.saveDevice(mDevice);
                }
            } else {
                // Turned into FailureDeviceActionException by the catch below, like every other
                // exception here.
                throw new Exception("No devices linked");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }

    /**
     * Fixed capability levels for this device kind. They do not depend on originalType or version.
     */
    @Override
    public final SupportLevel supportsAdvancedSettings() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsDirectionMode() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsLocalOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLocalize() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNetworkSettings() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNotifications() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsProximityChange() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsRemote() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsRemoteOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemovePermissions() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsTimer() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsTripleStateButton() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsWifiVersion() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsWidget() {
        return SupportLevel.NOT_SUPPORTED;
    }

    /**
     * Error half of the API request. It runs the inherited error handling first, then writes 999
     * and notifies, so the waiting sender wakes early with a failure.
     */
    static class ActionErrorListener extends ApiRequest {
        private final int[] result;

        ActionErrorListener(Context context, int[] result) {
            super(context, "DEVICE_ACTION");
            this.result = result;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            synchronized (result) {
                this.result[0] = 999;
                result.notify();
            }
        }
    }

    /**
     * POST request whose headers are rebuilt on each getHeaders call.
     */
    static class ActionRequest extends JsonObjectRequest {
        private final Context context;

        ActionRequest(String url,
                      JSONObject jsonRequest,
                      ActionResponseListener listener,
                      ActionErrorListener errorListener, Context context) {
            // 1 = POST
            super(1, url, jsonRequest, listener, errorListener);
            this.context = context;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            // HeaderUtils.putHeader fills the Authorization header in the map, starting from the
            // "Basic " prefix.
            StringBuilder authorizationHeader = new StringBuilder("Basic ");
            HeaderUtils.putHeader(context, authorizationHeader, headers, "Authorization");
            return headers;
        }
    }

    /**
     * Success half of the API request. It does not write result itself; it registers an
     * ActionWaitReceiver for broadcasts whose action equals the response's action_uid, and that
     * receiver signals the waiting sender. A response without action_uid registers nothing, so the
     * sender times out with 999.
     */
    static class ActionResponseListener implements Response.Listener {
        final BroadcastHelper helper;
        final int[] result;

        ActionResponseListener(BroadcastHelper helper, int[] result) {
            this.helper = helper;
            this.result = result;
        }

        @Override
        public void onResponse(Object response) {
            JSONObject json = (JSONObject) response;
            try {
                ActionWaitReceiver actionResultReceiver = new ActionWaitReceiver(this.result);
                helper.registerReceiver(
                        actionResultReceiver,
                        new IntentFilter(json.getString("action_uid"))
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Countdown shown in the status line, ticking every second. Each tick stores the remaining
     * time in holder.timeLeft, which buildUI compares against to detect drift.
     */
    static class RollerCountdownTimer extends CountDownTimer {
        private final Context context;
        private final DeviceViewHolder holder;

        RollerCountdownTimer(long millisInFuture, DeviceViewHolder holder, Context context) {
            super(millisInFuture, 1000);
            this.holder = holder;
            this.context = context;
        }

        @Override
        public void onFinish() {
            holder.statusView.setText(context.getString(R.string.status_roller_stopped));
            // Clearing holder.timer makes the next buildUI start a new countdown instead of
            // comparing against a finished one.
            holder.timer = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            holder.timeLeft = millisUntilFinished;
            // Example: 3725000 ms gives 3725 s. That yields the hour part from formatUnit, then
            // 125 s leaves the minute part, then 5 leaves "5s".
            int seconds = (int) (millisUntilFinished / 1000);

            String text = "";
            if (seconds >= 3600) {
                text = HeaderUtils.formatUnit(seconds, 3600, new StringBuilder(""), "h");
                seconds %= 3600;
            }
            if (seconds >= 60) {
                if (text.length() > 0) text += " ";
                text = HeaderUtils.formatUnit(seconds, 60, new StringBuilder(text), "m");
                seconds %= 60;
            }
            // A zero seconds part is left out. Under one second in total leaves the text empty.
            if (seconds > 0) {
                if (text.length() > 0) text += " ";
                text += seconds + "s";
            }

            holder.statusView.setText(context.getString(R.string.device_timer_stop, text));
        }
    }

    /**
     * Same countdown as RollerCountdownTimer, but the status string is fetched through
     * getResources(). buildUI uses it when it replaces a timer that has drifted.
     */
    static class RollerCountdownTimerWithResources extends CountDownTimer {
        private final Context context;
        private final DeviceViewHolder holder;

        RollerCountdownTimerWithResources(long millisInFuture, DeviceViewHolder holder, Context context) {
            super(millisInFuture, 1000);
            this.holder = holder;
            this.context = context;
        }

        @Override
        public void onFinish() {
            holder.statusView.setText(context.getString(R.string.status_roller_stopped));
            holder.timer = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            holder.timeLeft = millisUntilFinished;
            // Same breakdown as the other timer: 3725 s gives hours, then 125 s minutes, then
            // "5s".
            int seconds = (int) (millisUntilFinished / 1000);

            String text = "";
            if (seconds >= 3600) {
                text = HeaderUtils.formatUnit(seconds, 3600, new StringBuilder(""), "h");
                seconds %= 3600;
            }
            if (seconds >= 60) {
                if (text.length() > 0) text += " ";
                text = HeaderUtils.formatUnit(seconds, 60, new StringBuilder(text), "m");
                seconds %= 60;
            }
            if (seconds > 0) {
                if (text.length() > 0) text += " ";
                text += seconds + "s";
            }

            holder.statusView.setText(context.getResources().getString(R.string.device_timer_stop, text));
        }
    }

}
