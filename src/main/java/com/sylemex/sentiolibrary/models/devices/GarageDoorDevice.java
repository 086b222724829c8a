/*
 * Models a barrier or garage door device: it renders its card, decides whether the user may
 * operate it, and triggers it either through Bluetooth GPIO or through the server's device action
 * endpoint. executeAction enforces the access policy first, then picks the channel from
 * getCommunicationMethod. The GPIO and HTTP paths can each fall back once to the other when their
 * retry flag is set, and they pass false so the chain stops after one crossover. Progress is
 * reported through broadcastStatusChange phases. A successful action can also update the
 * location's inside-barriers flag. verifyBarrierAccess decides whether the card's button is
 * allowed, and it asks the server through PermissionCallback only when exactly one safe-access
 * movement child exists.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.BarriersErrorDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.NeedLocationCoordinatesException;
import com.sylemex.sentiolibrary.exceptions.ReservationErrorDeviceActionException;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Room;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import broadcast.BroadcastHelper;
import app.callbacks.DeviceInfoCallback;
import database.CalendarUtils;
import database.MainApplication;
import api.ResultHandler;
import compat.DeviceIcons;
import app.device.ActionResponseListener;
import app.device.ButtonClickListener;
import app.device.ButtonVisibilityCallback;
import app.device.LinkProgressMessage;
import app.device.LinkStatusRunnable;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;
import app.data.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isBarrier, locUid, accessType, status, uid and the link fields are not declared here. This class
 * reads them to choose behavior and writes status, beacon and the link defaults.
 */
public class GarageDoorDevice extends Device {
    public static final int DEFAULT_CODE = 0;

    /**
     * Receives the verdict of verifyBarrierAccess, either synchronously or later from the network
     * answer. true means the user may operate the device.
     */
    public interface ResultCallback {
        void onResult(boolean allowed);
    }

    @Override
    public final boolean needsCheckActivityRecognition() {
        return true;
    }

    public GarageDoorDevice() {
        super();
        // The original type is recorded as PLUG while the effective type becomes ACCESS_DOOR.
        // Because getDefaultButtonType compares against originalType, it returns UNKNOWN unless
        // originalType is later set to SWITCHER.
        originalType = DeviceType.PLUG;
        type = DeviceType.ACCESS_DOOR;
    }

    @Override
    public HashMap<String, Integer> getEvents(Context context) {
        HashMap<String, Integer> events = new HashMap<>();
        events.put(context.getString(R.string.turns_on), 1);

        return events;
    }

    @Override
    public HashMap<String, Integer> getActions(Context context) {
        // Only superusers get the single "turns on" action with value 1. Everyone else sees
        // whatever the base Device offers.
        if (!User.isSuperuser(context)) {
            return super.getActions(context);
        }

        HashMap<String, Integer> actions = new HashMap<>();
        actions.put(context.getString(R.string.turns_on), 1);

        return actions;
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.icon_garage_door_opened;
    }

    @Override
    public int getDeviceIconStatus(int status) {
        // Only status 0 shows the closed icon; every other value, including codes stored by
        // enableViaGpio, shows the opened one.
        if (status == 0) {
            return R.drawable.icon_garage_door_closed;
        } else {
            return R.drawable.icon_garage_door_opened;
        }
    }

    @Override
    public String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_easy_parking);
    }

    @Override
    public void buildUI(Context context, RecyclerView.ViewHolder holder) {
        DeviceCardViewHolder deviceHolder = (DeviceCardViewHolder) holder;

        // Timestamps are read as UTC with a space between date and time. The format is local to
        // this call because SimpleDateFormat keeps mutable parse state.
        DateFormat iso8601 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        iso8601.setTimeZone(TimeZone.getTimeZone("utc"));

        // load updated icon
        Drawable icon = DeviceIcons.IconLoader.getDrawable(context, getDeviceIcon());
        deviceHolder.iconView.setImageDrawable(icon);

        ImageButton button = deviceHolder.actionButton;
        Drawable background = button.getDrawable();
        // mutate() gives this drawable its own state, so the blue tint does not carry over to
        // other views sharing the same drawable resource.
        background.mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
        // hide the progress view and show the button instead
        View progressBar = deviceHolder.progressView;
        if (progressBar.getVisibility() == View.VISIBLE){
            progressBar.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
        }
        deviceHolder.secondaryButton.setVisibility(View.GONE);
        // The verdict may arrive after a server round trip, that is, after buildUI has already
        // returned.
        verifyBarrierAccess(context, new ButtonVisibilityCallback(deviceHolder, 0));
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new ButtonClickListener(this, deviceHolder, context, 0));

        deviceHolder.descriptionText.setText(desc);

        Date lastD = null;
        // Empty text, null and the literal text "null" all lead to the "no changes" label.
        if (lastChange != null && !lastChange.isEmpty() && !lastChange.equals("null")) {
            try {
                lastD = iso8601.parse(lastChange);
            } catch (ParseException e) {
                // retry with the 'T' separator replaced and the last two characters dropped
                String modified = lastChange.replace('T', ' ');
                // Exactly two characters are dropped from the end. If this second parse also
                // fails, lastD stays null and "no changes" is shown.
                String strLast = modified.substring(0, modified.length() - 2);
                try {
                    lastD = iso8601.parse(strLast);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }

            if (lastD != null) {
                // The relative text is measured against the current time at one-second resolution
                // and in abbreviated form.
                deviceHolder.lastChangeText.setText(DateUtils.getRelativeTimeSpanString(lastD.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            } else {
                deviceHolder.lastChangeText.setText(context.getString(R.string.no_changes));
            }
        } else {
            deviceHolder.lastChangeText.setText(context.getString(R.string.no_changes));
        }

        // statusText is emptied but left visible, while the info, extra info and badge views are
        // hidden for this type.
        deviceHolder.statusText.setText("");
        deviceHolder.statusText.setVisibility(View.VISIBLE);
        deviceHolder.infoView.setVisibility(View.GONE);
        deviceHolder.extraInfoView.setVisibility(View.GONE);
        deviceHolder.badgeView.setVisibility(View.GONE);

        // setPadding takes pixels, so this sets 35 px at the bottom.
        deviceHolder.itemView.setPadding(0, 0, 0, 35);
    }

    @Override
    public final void activate(Context context) throws FailureDeviceActionException {
        executeAction(context);
    }

    /**
     * This method blocks while the HTTP path waits for its answer (up to 30 s, plus a possible
     * GPIO fallback). It should not run on the main thread.
     */
    public void executeAction(Context context) throws FailureDeviceActionException {
        try {
            // The policy check comes first. A reservation or barrier restriction aborts before any
            // channel is touched and is rethrown as the matching exception, carrying only its
            // cause.
            PolicyDeviceActionManager.getInstance(context).enforcePolicy(this, accessType.code);

            // Channel codes: 2 means GPIO, 1 means a server request and 0 means unreachable. Any
            // other value triggers nothing but still reaches the beacon notification.
            int communication = getCommunicationMethod(context);

            switch (communication) {
                case 2:
                    enableViaGpio(context, actionRetry(context, communication));
                    break;
                case 0:
                    // This exception is thrown inside the try, so the last catch wraps it in a new
                    // FailureDeviceActionException, as it does for failures from either channel.
                    throw new FailureDeviceActionException("Cannot communicate with device");
                case 1:
                    // actionRetry's flag decides whether a timeout on this path falls back to
                    // GPIO.
                    sendEnableRequest(context, 1, actionRetry(context, communication));
                    break;
            }

            // This is reached only if the chosen channel returned without throwing. A null manager
            // skips the notification.
            BeaconManager beaconManager = BeaconManager.getInstance(context);
            if (beaconManager != null) {
                beaconManager.onDeviceInLocation(this);
            }
        } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException e) {
            throw new ReservationErrorDeviceActionException(e.getCause());
        } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException e) {
            throw new BarriersErrorDeviceActionException(e.getCause());
        } catch (Exception e) {
            throw new FailureDeviceActionException(e);
        }
    }

    public final void enableViaGpio(Context context, boolean retry) throws FailureDeviceActionException {
        // Phases broadcast here are 3 at the start, 0 after success and 4 on a failure without
        // retry.
        broadcastStatusChange(context, 3);

        try {
            // Its errors are the only ones that lead to the fallback below.
            GPIOrderManager.getInstance(context).write(this, 1);

            // Access types with ordinal 3 or 4 store their own code as status. For barrier devices
            // they also mark the user inside barriers, but only when the type is ENTRY. Every
            // other type stores status 1.
            int ordinal = accessType.ordinal();
            if (ordinal == 3 || ordinal == 4) {
                status = accessType.code;
                if (isBarrier) {
                    Location.getLocation(context, locUid).setIsInsideBarriers(context, AccessType.ENTRY.equals(accessType));
                }
            } else {
                status = 1;
            }
            // actionMobile receives the field name "status" only after status has been assigned
            // above.
            actionMobile(context, "status");

            broadcastStatusChange(context, 0);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            e.printStackTrace();
            // With retry, HTTP is tried once with retry false, so it cannot bounce back to GPIO.
            // That path broadcasts phase 2 instead of 4.
            if (!retry) {
                broadcastStatusChange(context, 4);
                throw new FailureDeviceActionException("Failed enabling device");
            }
            sendEnableRequest(context, 1, false);
        }
    }

    /**
     * Posts the action and then blocks on errorCode until a listener stores a code or 30 s pass.
     * The one-element array is both the result slot and the monitor.
     */
    public final void sendEnableRequest(Context context, int operation, boolean retry) throws FailureDeviceActionException {
        broadcastStatusChange(context, 2);
        final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        // 999 is the no-answer sentinel; any code a listener writes replaces it.
        final int[] errorCode = {999};

        try {
            JSONObject body = new JSONObject();
            body.put("uid", uid);

            // The action value mirrors enableViaGpio: accessType.code for ordinals 3 and 4,
            // otherwise 1.
            int ordinal = accessType.ordinal();
            if (ordinal == 3 || ordinal == 4) {
                body.put("action", accessType.code);
            } else {
                body.put("action", 1);
            }

            // The request goes to api_url plus "/api/1.0/device/action". Both listeners hold the
            // same errorCode array, so either one can report back to the wait below.
            AuthenticatedRequest jsObjRequest = new com.sylemex.sentiolibrary.models.devices.AuthenticatedRequest(context.getString(R.string.api_url) + "/api/1.0/device/action", body,
                    new ActionResponseListener(this, errorCode, broadcastHelper, context),
                    new DeviceInfoCallback(errorCode), context);

            // The request is handed to the application's queue, so this thread goes straight on to
            // the wait.
            MainApplication.instance.enqueue(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();

            // If the body cannot be built, the code stays 999, so once the wait times out the
            // no-answer branch applies.
            synchronized (errorCode) {
                errorCode[0] = 999;
                errorCode.notify();
            }
        }

        // wait for the server response, 999 means no answer
        synchronized (errorCode) {
            try {
                // wait releases the monitor so a listener can enter it; 30 s is 30000 ms. An
                // interrupt resets the code to 999, which counts as no answer.
                errorCode.wait(TimeUnit.SECONDS.toMillis(30));
            } catch (InterruptedException e) {
                e.printStackTrace();
                errorCode[0] = 999;
            }

            // On no answer, GPIO is tried once with retry false if retry is set, and otherwise the
            // action fails. Code 30 on a barrier updates the inside-barriers flag. Any other code
            // returns normally.
            if (errorCode[0] == 999) {
                if (retry) {
                    enableViaGpio(context, false);
                } else {
                    throw new FailureDeviceActionException("Failed enabling device");
                }
            } else if (errorCode[0] == 30 && isBarrier) {
                Location location = Location.getLocation(context, locUid);
                location.setIsInsideBarriers(context, AccessType.ENTRY.equals(accessType));
            }
        }
    }

    /**
     * The broadcast carries this device's uid under "uid" and the phase under "change". The phases
     * sent in this class are 0, 2, 3 and 4.
     */
    public final void broadcastStatusChange(Context context, int phase) {
        Intent broadcast = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        broadcast.putExtra("uid", this.uid);
        broadcast.putExtra("change", phase);
        BroadcastHelper.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Makes the device locate itself (blink) on output door over Bluetooth; with retry a failure
     * is tried once more.
     */
    public final void locating(Context context, int door, boolean retry) throws FailureDeviceActionException {
        try {
            GPIOrderManager.getInstance(context).locate(this, door);
        } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
            // The retry passes false, so at most two attempts are made before the error is wrapped
            // and thrown.
            if (retry)
                locating(context, door, false);
            else
                throw new FailureDeviceActionException(e);
        }
    }

    /**
     * Asks "device/barrier/permissions" whether the user may pass this barrier now (exit: on the
     * way out, status 1; else in, status 0); the answer or the error goes to callback.
     */
    public final void checkDeviceBarrierPermissionsAsync(final Context context, boolean exit, final ResultHandler callback) {
        // exit true sends status=1 and false sends status=0; the result arrives asynchronously
        // through callback.
        String url = context.getString(R.string.api_url) + "/api/1.0/device/barrier/permissions?uid=" + uid
                + "&status=" + (exit ? 1 : 0);
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response string is passed on unchanged, and any decoding is left
                        // to the callback.
                        callback.onSuccess(response);
                    }
                }, new com.sylemex.sentiolibrary.models.ErrorCallbackRequest(context, "DEVICE_BARRIER_PERMISSIONS", callback)) {
            // Each request builds a fresh map filled by HeaderUtils.putAuthorization, using a
            // builder seeded with "Basic ".
            @Override
            public java.util.Map<String, String> getHeaders() {
                java.util.Map<String, String> headers = new java.util.HashMap<>();
                StringBuilder builder = new StringBuilder("Basic ");
                util.HeaderUtils.putAuthorization(context, builder, headers, "Authorization");
                return headers;
            }
        };
        MainApplication.instance.enqueue(request);
    }

    public final void verifyBarrierAccess(Context context, ResultCallback callback) {
        // The user is allowed at once when the device is not a barrier, when barriers are off for
        // the location's permission type, or when the user is not inside barriers.
        if (!isBarrier) {
            callback.onResult(true);
        } else if (!LocationPermissions.fromType(Location.getPermissionTypeLocation(context)).barriersEnabled) {
            callback.onResult(true);
        } else if (!Location.isInsideBarriers(context, locUid)) {
            callback.onResult(true);
        } else {
            int numChildren = getChildrenFilteredbyType(context, DeviceType.MOVEMENT_SAFE_ACCESS).size();

            // Zero MOVEMENT_SAFE_ACCESS children allows access, and two or more denies it. Exactly
            // one child sends a server check with exit false (status=0), answered later through
            // PermissionCallback.
            if (numChildren <= 0) {
                callback.onResult(true);
            } else if (numChildren == 1) {
                this.checkDeviceBarrierPermissionsAsync(context, false, new PermissionCallback(callback));
            } else {
                callback.onResult(false);
            }
        }
    }

    @Override
    public ButtonType getDefaultButtonType() {
        if (originalType== DeviceType.SWITCHER) {
            return ButtonType.SWITCH_CROSSOVER;
        }

        return ButtonType.UNKNOWN;
    }

    @Override
    public boolean isDeviceGroupable(Context context, Device parent) {
        boolean is = false;
        List<Device> children = getChildren(context);

        // The decision depends on the parent type's ordinal. 29 needs compareVersions(version,
        // "2.6.4") >= 0 and fewer than two MOVEMENT devices among this device's children. 39 needs
        // "2.6" with the same child limit. 53 always allows, and any other type never does.
        switch (parent.type.ordinal()) {
            case 29: {
                is = CalendarUtils.compareVersions(parent.version, "2.6.4") >= 0 && getNumberOfDevicesOfType(true, DeviceType.MOVEMENT, children) < 2;
                break;
            }
            case 39:
                is = CalendarUtils.compareVersions(parent.version, "2.6") >= 0 && getNumberOfDevicesOfType(true, DeviceType.MOVEMENT, children) < 2;
                break;
            case 53:
                is = true;
                break;
        }

        return is;
    }

    @Override
    public boolean checkMakeGroup(Context context) {
        return true;
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.access_door);
    }

    /**
     * The support levels from here down are fixed for this type and ignore both context and state.
     */
    @Override
    public DeviceInfo.SupportLevel supportsAdvancedSettings() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public boolean supportsAutoConnect() {
        return true;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsCheckPermissions() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAccessLevels() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsActivityRecognitionSetting() { return DeviceInfo.SupportLevel.ADVANCED; }

    @Override
    public DeviceInfo.SupportLevel supportsDisableTimer() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsFactoryReset() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalize() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsPushButton() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemoteOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemovePermissions() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsProximityChange() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsStatusInfo() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUses() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTimer() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public void linkDevice(Context context, ConnectingDialogFragment dialog, int connectMethod) throws FailureDeviceActionException {
        super.linkDevice(context, dialog, connectMethod);

        // Dialog updates are posted to the main looper rather than run on the calling thread.
        new Handler(Looper.getMainLooper()).post(new LinkStatusRunnable(context, dialog, 0));
        // Locating on door 3 without retry throws on a Bluetooth error, which ends the link before
        // any defaults are assigned or sent.
        this.locating(context, 3, false);

        this.beacon = true;

        new Handler(Looper.getMainLooper()).post(new LinkProgressMessage(context, dialog, 0));

        Room room = Room.getByUid(context, this.roomUid);
        room.linkDevice(context, connectMethod, this);
        // Defaults applied on each link: tx power 0xff (255), extender 1, both entry modes ASK,
        // timer 1, beacon on and access type GARAGE. setTxPower then uses that value, and
        // apiUpdate sends the listed fields.
        this.txpower = 0xff;
        this.extender = 1;
        this.accessEntryVehicle = AccessMode.ASK;
        this.accessEntryWalk = AccessMode.ASK;
        this.timer = 1;
        this.beacon = true;
        this.accessType = AccessType.GARAGE;

        setTxPower(context, true, this.txpower, false);

        apiUpdate(context, "access_entry_vehicle", "access_entry_walk",
                "beacon", "tx_power", "timer", "access_type", "extender");

        // supportsAutoConnect returns true here, so a current location without coordinates always
        // ends the link with NeedLocationCoordinatesException. By then the device is already
        // linked and updated.
        if (supportsAutoConnect()) {
            Location location = Location.getCurrentLocation(context);
            if (!location.hasCoordinates()) {
                throw new NeedLocationCoordinatesException("Device " + getDeviceName(context) + " needs coordinates to execute triggers");
            }
        }
    }
}
