/*
 * Models a multi-output light switch: it fills its list card, sends on and off actions over the
 * HTTP API or Bluetooth, and writes its output type while being linked. turnOn and turnOff pick
 * the channel from getCommunicationMethod. Each send method can fall back once to the other
 * channel when its retry flag is true, and it passes false so the pair stops after two attempts.
 * Progress goes out in BROADCAST_CHANGE_VERIFIED intents with the uid and a change code: 2 when an
 * API send starts, 3 when a Bluetooth send starts, and 0 after success. The remaining overrides
 * return fixed labels, icons, type lists and capability levels.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.LogEntry;
import com.sylemex.sentiolibrary.models.PushNotification;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

import api.ApiRequest;
import broadcast.BroadcastHelper;
import database.MainApplication;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;
import compat.DeviceIcons;
import com.android.volley.toolbox.JsonObjectRequest;
import util.HeaderUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLightDevice extends Device {
    public static final int TYPE_CODE;

    static {
        TYPE_CODE = 0;
    }

    /**
     * Both the current and the original type start as MULTI_LIGHT; setDeviceType later reads only
     * type.
     */
    public MultiLightDevice() {
        this.originalType = DeviceType.MULTI_LIGHT;
        this.type = DeviceType.MULTI_LIGHT;
    }

    /**
     * Binds this device to a card: it sets the description, the relative last-change time and the
     * icon, then either a live off-countdown or the plain status, and finally the fixed visibility
     * of the card's sections.
     */
    @Override
    public final void buildUI(Context context, RecyclerView.ViewHolder holder) {
        final DeviceCardViewHolder cardHolder = (DeviceCardViewHolder) holder;
        // RecyclerView reuses the card, so its height is reset to wrap content on every bind.
        cardHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Stored times are read as UTC in the pattern yyyy-MM-dd HH:mm:ss, and DateUtils then
        // shows the gap between that time and now.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
        cardHolder.description.setText(this.desc);
        // An empty value or the literal text null counts as no change recorded.
        if (this.lastChange == null || this.lastChange.isEmpty() || this.lastChange.equals("null")) {
            cardHolder.lastChangeView.setText(context.getString(R.string.no_changes));
        } else {
            Date date = null;
            try {
                date = simpleDateFormat.parse(this.lastChange);
            } catch (ParseException ignored) {
                // Second attempt for values that put a 'T' between date and time: the T becomes a
                // space and the last two characters are cut before reparsing. parse reads from the
                // start of the string, so leftover text after the seconds does not by itself make
                // it fail.
                String replace = this.lastChange.replace('T', ' ');
                String substring = replace.substring(0, replace.length() - 2);
                try {
                    date = simpleDateFormat.parse(substring);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // If both parses fail, date stays null and the no-changes text is shown.
            cardHolder.lastChangeView.setText(date == null ? context.getString(R.string.no_changes) : DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        }
        int deviceIcon = getDeviceIcon();
        Object iconLock = DeviceIcons.iconCache;
        Drawable drawable = DeviceIcons.IconLoader.load(context, deviceIcon);
        cardHolder.iconView.setImageDrawable(drawable);
        // A countdown is shown only while both the timer and the status are positive. Otherwise
        // any countdown left on this reused card is cancelled so it cannot overwrite the status
        // text set here.
        if (this.timer <= 0 || this.status <= 0) {
            if (cardHolder.timerCountDown != null) {
                cardHolder.timerCountDown.cancel();
                cardHolder.timerCountDown = null;
            }
            cardHolder.statusView.setText(getDeviceStatus(context));
        } else {
            // The calendar starts at the current time, so if both parses below fail, the countdown
            // ends at now plus timer seconds.
            Calendar instance = Calendar.getInstance();
            try {
                instance.setTime(simpleDateFormat.parse(this.lastChange));
            } catch (ParseException e2) {
                // The same 'T' fallback as for the last-change text above.
                String replace = this.lastChange.replace('T', ' ');
                try {
                    instance.setTime(simpleDateFormat.parse(replace.substring(0, replace.length() - 2)));
                } catch (ParseException e3) {
                    e3.printStackTrace();
                }
            }
            // The end time is lastChange plus timer seconds. For
            // example, 10:00:00 plus 90 gives 10:01:30.
            instance.add(Calendar.SECOND, this.timer);
            if (instance.getTimeInMillis() > new Date().getTime()) {
                long timeInMillis = instance.getTimeInMillis() - new Date().getTime();
                // A card with no running countdown starts one; a card that already has one keeps
                // it unless it has drifted, as checked in the else branch.
                if (cardHolder.timerCountDown == null) {
                    // It ticks once a second. When it finishes, the card shows the off text and
                    // the timer field is cleared so the next bind starts a new one.
                    cardHolder.timerCountDown = new CountDownTimer(timeInMillis, 1000) {
                        @Override
                        public void onFinish() {
                            cardHolder.statusView.setText(context.getString(R.string.status_off));
                            cardHolder.timerCountDown = null;
                        }

                        // Shows the time left until the device turns off.
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Saved so that a later bind can compare this countdown with a freshly
                            // computed remaining time.
                            cardHolder.remainingMillis = millisUntilFinished;
                            // Whole seconds, truncated: 59999 ms gives 59. For 3725 s the hour
                            // step runs and leaves 125, the minute step leaves 5, and 5s is added
                            // after a space. A zero part is left out, and less than one second
                            // leaves the text empty.
                            int seconds = (int) (millisUntilFinished / 1000);
                            String str = "";
                            if (seconds >= 3600) {
                                str = HeaderUtils.appendUnit(seconds, 3600, new StringBuilder(""), "h");
                                seconds %= 3600;
                            }
                            if (seconds >= 60) {
                                if (str.length() > 0) {
                                    str = str.concat(" ");
                                }
                                str = HeaderUtils.appendUnit(seconds, 60, androidx.compose.ui.platform.StringHelpers.builderOf(str), "m");
                                seconds %= 60;
                            }
                            if (seconds > 0) {
                                if (str.length() > 0) {
                                    str = str.concat(" ");
                                }
                                str = str + seconds + "s";
                            }
                            cardHolder.statusView.setText(context.getResources().getString(R.string.device_timer_turn_off, str));
                        }
                    }.start();
                } else if (Math.abs(timeInMillis - cardHolder.remainingMillis) > 1000) {
                    // Restarts only when the running countdown differs from the new remaining time
                    // by more than one second. For 60000 ms new against 59400 ms stored the gap is
                    // 600, so the running countdown goes on, and repeated binds do not restart it.
                    cardHolder.timerCountDown.cancel();
                    // This replacement countdown finishes and ticks the same way as the one above.
                    cardHolder.timerCountDown = new CountDownTimer(timeInMillis, 1000) {
                        @Override
                        public void onFinish() {
                            cardHolder.statusView.setText(context.getString(R.string.status_off));
                            cardHolder.timerCountDown = null;
                        }

                        // Shows the time left until the device turns off.
                        @Override
                        public void onTick(long millisUntilFinished) {
                            cardHolder.remainingMillis = millisUntilFinished;
                            int seconds = (int) (millisUntilFinished / 1000);
                            String str = "";
                            if (seconds >= 3600) {
                                str = HeaderUtils.appendUnit(seconds, 3600, new StringBuilder(""), "h");
                                seconds %= 3600;
                            }
                            if (seconds >= 60) {
                                if (str.length() > 0) {
                                    str = str.concat(" ");
                                }
                                str = HeaderUtils.appendUnit(seconds, 60, androidx.compose.ui.platform.StringHelpers.builderOf(str), "m");
                                seconds %= 60;
                            }
                            if (seconds > 0) {
                                if (str.length() > 0) {
                                    str = str.concat(" ");
                                }
                                str = str + seconds + "s";
                            }
                            cardHolder.statusView.setText(context.getResources().getString(R.string.device_timer_turn_off, str));
                        }
                    }.start();
                }
            }
        }
        cardHolder.infoView.setVisibility(View.VISIBLE);
        SettingsToggle settingsToggle = cardHolder.settingsToggle;
        // The toggle gets this device only when it has none or holds one with another uid, so
        // rebinding the same device leaves it untouched.
        if (settingsToggle.getDevice() == null || !settingsToggle.getDevice().uid.equals(this.uid)) {
            settingsToggle.setDevice(this);
        }
        // Bottom padding is 35 pixels; the status and info rows are shown, and the button, extras
        // and footer sections are hidden.
        cardHolder.itemView.setPadding(0, 0, 0, 35);
        cardHolder.statusView.setVisibility(View.VISIBLE);
        cardHolder.infoView.setVisibility(View.VISIBLE);
        cardHolder.buttonsView.setVisibility(View.GONE);
        cardHolder.extrasView.setVisibility(View.GONE);
        cardHolder.footerView.setVisibility(View.GONE);
    }

    /**
     * Sends the action through the HTTP API and blocks the calling thread for up to 30 seconds
     * waiting for the outcome. It returns without sending when checkActionCanBeExecuted is false.
     * On failure it throws when retry is false; otherwise it tries Bluetooth once with retry
     * false.
     */
    public final void sendActionViaApi(final Context context, final int action, final boolean retry) throws FailureDeviceActionException {
        if (checkActionCanBeExecuted(context)) {
            Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent.putExtra("uid", this.uid);
            intent.putExtra("change", 2);
            BroadcastHelper broadcastHelper = BroadcastHelper.get(context);
            broadcastHelper.send(intent);
            // One-slot result shared with the Volley callbacks and guarded by its own monitor. 999
            // is the failure value, so a request that never answers also reads as a failure.
            final int[] result = {999};
            try {
                JSONObject body = new JSONObject();
                body.put("uid", this.uid);
                body.put("action", action);
                // Volley method 1 is POST. The body carries the uid and the action code, and
                // SetupResponseHandler gets the same result array, helper and context, plus the
                // action.
                JsonObjectRequest authenticatedRequest = new JsonObjectRequest(1, context.getString(R.string.api_url) + "/api/1.0/device/action", body, new SetupResponseHandler(this, result, broadcastHelper, context, action, 0), new ApiRequest(context, "DEVICE_ACTION") {
                    @Override
                    public final void onErrorResponse(VolleyError volleyError) {
                        // The base error handling runs first, then the waiting thread is told the
                        // request failed.
                        super.onErrorResponse(volleyError);
                        synchronized (result) {
                            result[0] = 999;
                            result.notify();
                        }
                    }
                }) {
                    // The header map is filled by HeaderUtils.putCredentials under the
                    // Authorization key, using a builder that already starts with Basic.
                    @Override
                    public final Map<String, String> getHeaders() {
                        HashMap<String, String> hashMap = new HashMap<>();
                        StringBuilder sb = new StringBuilder();
                        sb.append("Basic ");
                        HeaderUtils.putCredentials(context, sb, hashMap, "Authorization");
                        return hashMap;
                    }
                };
                MainApplication.instance.enqueue(authenticatedRequest);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON build error marks failure; the wait below still runs, and its check then
                // reads 999.
                synchronized (result) {
                    result[0] = 999;
                    result.notify();
                }
            }
            synchronized (result) {
                try {
                    // The result is read after the wait whether it was notified, timed out or
                    // interrupted. Because the check reads the slot itself, a value written before
                    // the wait began is still seen.
                    result.wait(TimeUnit.SECONDS.toMillis(30));
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                // Any value other than 999 counts as success and sends change code 0.
                if (result[0] != 999) {
                    Intent intent2 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
                    intent2.putExtra("uid", this.uid);
                    intent2.putExtra("change", 0);
                    broadcastHelper.send(intent2);
                } else if (!retry) {
                    throw new FailureDeviceActionException("Failed enabling Double Switcher via API");
                } else {
                    // The fallback passes retry false, so a failed Bluetooth attempt then throws
                    // instead of calling this method again.
                    sendActionViaBluetooth(context, action, false);
                }
            }
        }
    }

    /**
     * Writes the action to the device over Bluetooth, together with multiIndex. On success it
     * records the action locally: status, last activity and last change come from a new log entry,
     * which is then cached, reported and broadcast as a push notification. A Bluetooth failure
     * throws when retry is false; otherwise it tries the API once with retry false.
     */
    public final void sendActionViaBluetooth(final Context context, final int action, boolean retry) throws FailureDeviceActionException {
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", this.uid);
        // Change code 3 marks a Bluetooth send in progress, as 2 does for the API.
        intent.putExtra("change", 3);
        BroadcastHelper broadcastHelper = BroadcastHelper.get(context);
        broadcastHelper.send(intent);
        try {
            GPIOrderManager.getInstance(context).writeMulti(this, action, this.multiIndex);
            LogEntry logEntry = new LogEntry();
            logEntry.logType = LogEntry.LogType.LOG_WRITE_MULTIPLE_OPEN_CLOSE_ONE;
            Integer valueOf = Integer.valueOf(action);
            logEntry.status = valueOf;
            logEntry.deviceType = this.type;
            // The in-memory status takes the action code that was sent, so later reads of status
            // reflect it.
            this.status = valueOf;
            this.lastActivity = logEntry.datetime;
            this.lastChange = logEntry.datetime;
            try {
                // An interruption while caching is ignored, and the method goes on to report the
                // change.
                cacheSync(context);
            } catch (InterruptedException ignored) {
            }
            actionMobile(context, "status");
            PushNotification pushNotification = new PushNotification();
            pushNotification.log = logEntry;
            pushNotification.device = this;
            pushNotification.broadcast(context);
            Intent intent2 = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
            intent2.putExtra("uid", this.uid);
            intent2.putExtra("change", 0);
            broadcastHelper.send(intent2);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            if (!retry) {
                throw new FailureDeviceActionException("Failed enabling Double Switcher via API");
            }
            sendActionViaApi(context, action, false);
        }
    }

    /**
     * Writes to the device whether its outputs drive lights (type LIGHTING) or plain switches.
     */
    public final void setDeviceType(Context context) throws FailureDeviceActionException {
        try {
            // Passes 1 when type is LIGHTING and 0 for any other type, with every other setting
            // null. Bluetooth errors are rethrown wrapped in FailureDeviceActionException.
            GPIOrderManager.getInstance(context).configure(this, type == DeviceType.LIGHTING ? 1 : 0,
                    null, null, null, null, null, null, null, null);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            throw new FailureDeviceActionException(e);
        }
    }

    /**
     * The order matters: the base link runs first, then the device-type write between two progress
     * messages, and the room link last. If setDeviceType throws, the room link is skipped.
     * Messages are posted to the main looper so the dialog is updated on the UI thread, whatever
     * thread runs this.
     */
    @Override
    public final void linkDevice(Context context, ConnectingDialogFragment connectingDialogFragment, int i) throws FailureDeviceActionException {
        super.linkDevice(context, connectingDialogFragment, i);
        new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, connectingDialogFragment, 2));
        setDeviceType(context);
        new Handler(Looper.getMainLooper()).post(new LinkStatusRunnable(context, connectingDialogFragment, 6));
        Room.getByUid(context, this.roomUid).linkDevice(context, i, this);
    }

    /**
     * Method 0 throws, 1 uses the API, 2 uses Bluetooth, and any other value does nothing;
     * actionRetry decides whether the chosen channel may fall back to the other. Nothing happens
     * when checkActionCanBeExecuted is false.
     */
    public final void turnOff(Context context) throws FailureDeviceActionException {
        if (checkActionCanBeExecuted(context)) {
            int communicationMethod = getCommunicationMethod(context);
            if (communicationMethod == 0) {
                throw new FailureDeviceActionException("Cannot communicate with device");
            } else if (communicationMethod != 1) {
                if (communicationMethod == 2) {
                    // Action 0 means off and 1 means on, the same codes used in getActions.
                    sendActionViaBluetooth(context, 0, actionRetry(context, communicationMethod));
                }
            } else {
                sendActionViaApi(context, 0, actionRetry(context, communicationMethod));
            }
        }
    }

    /**
     * Chooses the channel the same way as turnOff, but sends action 1.
     */
    public final void turnOn(Context context) throws FailureDeviceActionException {
        if (checkActionCanBeExecuted(context)) {
            int communicationMethod = getCommunicationMethod(context);
            if (communicationMethod == 0) {
                throw new FailureDeviceActionException("Cannot communicate with device");
            } else if (communicationMethod != 1) {
                if (communicationMethod == 2) {
                    sendActionViaBluetooth(context, 1, actionRetry(context, communicationMethod));
                }
            } else {
                sendActionViaApi(context, 1, actionRetry(context, communicationMethod));
            }
        }
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.on_off);
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_multi_switcher);
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.light;
    }

    @Override
    public final HashMap<String, Integer> getEvents(Context context) {
        // Built the same way as getActions, so events and actions share names and codes.
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put(androidx.compose.ui.platform.StringHelpers.putThenGetString(1, hashMap, android.support.v4.media.SilentErrorListener.getString(context, R.string.turns_on),
                context, R.string.turns_off), 0);
        return hashMap;
    }

    @Override
    public final int getDeviceIconStatus(int i) {
        // Code 0 uses the outline light icon; any other code, negative ones included, uses the
        // filled one.
        if (i == 0) {
            return R.drawable.light;
        }
        return R.drawable.light_filled;
    }

    @Override
    public final HashMap<String, Integer> getActions(Context context) {
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put(androidx.compose.ui.platform.StringHelpers.putThenGetString(1, hashMap, android.support.v4.media.SilentErrorListener.getString(context, R.string.turns_on),
                context, R.string.turns_off), 0);
        return hashMap;
    }

    @Override
    public final DeviceType[] getAllowedTypes(int i) {
        // By value: 0, 1 and 2 allow no types, 3 allows only LIGHTING, 4 only MULTI_LIGHT, and
        // anything else, such as 5 or -1, allows both.
        if (i == 0 || i == 1 || i == 2) {
            return new DeviceType[0];
        }
        if (i == 3) {
            return new DeviceType[]{DeviceType.LIGHTING};
        }
        if (i != 4) {
            return new DeviceType[]{DeviceType.MULTI_LIGHT, DeviceType.LIGHTING};
        }
        return new DeviceType[]{DeviceType.MULTI_LIGHT};
    }

    /**
     * From here on the capability levels are constants, the same for every instance.
     */
    @Override
    public final DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.ADVANCED;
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
    public final DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsButtonType() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final ButtonType[] getAllowedButtonTypes() {
        // Only multi and crossover switches and multi buttons are offered.
        return new ButtonType[]{ButtonType.SWITCH_MULTI, ButtonType.SWITCH_CROSSOVER, ButtonType.BUTTON_MULTI};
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
    public final DeviceInfo.SupportLevel supportsLocalize() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsProximityChange() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemovePermissions() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }
}
