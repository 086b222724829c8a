/*
 * Models a movement sensor: it fills the device card, maps a link status to the types the device
 * may take, and runs blocking Bluetooth orders for battery reading, safe-access configuration and
 * movement logging. Each blocking order registers a receiver on the session's intent action before
 * sending, then waits on a shared array or semaphore that the receiver fills. These methods block
 * the calling thread, and logMovement also needs the main looper to be free. validate runs a
 * resumable sequence of test steps indexed by step[0]. linkDevice configures kit variants, links
 * the device through DeviceManager and saves the result locally.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.MovementConfigActivity;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;

import app.bluetooth.scan.BluetoothHelpers;
import app.data.BleDevice;
import app.requests.BluetoothSingleton;
import broadcast.BroadcastHelper;
import util.BoolParser;
import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;
import compat.DeviceIcons;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MovementDevice extends Device {
    public static final int CODE_NONE = 0;
    /**
     * Event code for a button press; getEvents pairs it with the movement label, which uses code
     * 1.
     */
    private static final int CODE_BUTTON_PUSHED = 3;

    public MovementDevice() {
        type = DeviceType.MOVEMENT;
        originalType = type;
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.movement);
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.icon_movement;
    }

    /**
     * Fills a device card. Safe-access devices hide their status rows; other types show a status
     * derived from comparing checkedDatetime with lastChange, plus the time of the last change
     * relative to now. Both timestamps are read as UTC in the form yyyy-MM-dd HH:mm:ss.
     */
    @Override
    public void buildUI(final Context context, RecyclerView.ViewHolder viewHolder) {
        DeviceCardViewHolder deviceViewHolder = ((DeviceCardViewHolder) viewHolder);
        deviceViewHolder.descriptionView.setText(desc);

        if (type == DeviceType.MOVEMENT_SAFE_ACCESS) {
            deviceViewHolder.statusView.setVisibility(View.GONE);
            deviceViewHolder.statusIcon.setVisibility(View.GONE);
            deviceViewHolder.timeView.setVisibility(View.GONE);
            deviceViewHolder.separator.setVisibility(View.GONE);
        } else {
            Drawable icon = DeviceIcons.loadIcon(context, R.drawable.notification_circle);
            // mutate() gives this drawable its own state, so the grey filter does not tint other
            // uses of the same icon resource.
            icon.mutate().setColorFilter(context.getColor(R.color.grey_toolbar), PorterDuff.Mode.SRC_IN);
            deviceViewHolder.statusView.setText(getDeviceStatus(context));
            deviceViewHolder.statusIcon.setImageDrawable(icon);
            // A change newer than the last check counts as unseen: the icon turns blue and pulses
            // unless animations are off, and the text says movement or vibrations depending on the
            // type ordinal.
            if (checkedDatetime != null && lastChange != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date dateChecked = formatter.parse(checkedDatetime);
                    Date dateChanged = formatter.parse(lastChange);
                    if (dateChecked.getTime() < dateChanged.getTime()) {
                        deviceViewHolder.statusIcon.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_ATOP);
                        if (!CalendarUtils.isAnimationDisabled())
                            deviceViewHolder.statusIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.notification));
                        // Device type ordinals that report movement instead of vibrations
                        switch (type.ordinal()) {
                            case 39:
                            case 45:
                            case 46:
                                deviceViewHolder.statusView.setText(context.getString(R.string.status_movement_detected));
                                break;
                            default:
                                deviceViewHolder.statusView.setText(context.getString(R.string.status_senser_vibrations));
                                break;
                        }
                    }
                } catch (ParseException e) {
                    // If either timestamp fails to parse, this is treated like an unseen change
                    // and always reported as movement, whatever the type.
                    deviceViewHolder.statusIcon.getDrawable().mutate().setColorFilter(context.getResources().getColor(R.color.blue_actionbar),
                            PorterDuff.Mode.SRC_ATOP);
                    if (!CalendarUtils.isAnimationDisabled())
                        deviceViewHolder.statusIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.notification));
                    deviceViewHolder.statusView.setText(context.getString(R.string.status_movement_detected));
                }

                // Null, empty and the literal text "null" are all treated as no recorded change.
                if (lastChange != null && !lastChange.isEmpty() && !lastChange.equals("null")) {
                    Date dateChanged = null;
                    try {
                        dateChanged = formatter.parse(lastChange);
                    } catch (ParseException e) {
                        // Fallback for values with a 'T' between date and time: the T becomes a
                        // space and the last two characters are dropped before parsing again; if
                        // that also fails, no_changes is shown.
                        String lastFormatted = lastChange.replace('T', ' ');
                        lastFormatted = lastFormatted.substring(0, lastFormatted.length() - 2);
                        try {
                            dateChanged = formatter.parse(lastFormatted);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (dateChanged != null) {
                        // Shows the change relative to now at one-second granularity in
                        // abbreviated form.
                        deviceViewHolder.timeView.setText(DateUtils.getRelativeTimeSpanString(dateChanged.getTime(), (new java.util.Date()).getTime(), android.text.format.DateUtils.SECOND_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE));
                    } else {
                        deviceViewHolder.timeView.setText(context.getString(R.string.no_changes));
                    }
                } else {
                    deviceViewHolder.timeView.setText(context.getString(R.string.no_changes));
                }
            } else {
                deviceViewHolder.timeView.setText(context.getString(R.string.no_changes));
            }
        }

        // Shared tail for every variant: the separator is hidden again here, so it ends hidden
        // even when the status branch left it visible; the footer is shown and the extra and
        // button views are hidden.
        Drawable icon = context.getResources().getDrawable(getDeviceIcon());
        deviceViewHolder.deviceIcon.setImageDrawable(icon);
        deviceViewHolder.card.setPadding(0, 0, 0, 35);
        deviceViewHolder.extraView.setVisibility(View.GONE);
        deviceViewHolder.separator.setVisibility(View.GONE);
        deviceViewHolder.footer.setVisibility(View.VISIBLE);
        deviceViewHolder.buttonView.setVisibility(View.GONE);
    }

    /**
     * Maps a link status to the allowed types. A kit (kitUid set and different from the device's
     * own uid) turns statuses 0 and 2 into MOVEMENT_SAFE_COOKING. Otherwise 0 gives MOVEMENT and 2
     * gives none. Status 1 allows only safe access, 3 and 4 allow none, and any other value, such
     * as -1, allows all three.
     */
    @Override
    public DeviceType[] getAllowedTypes(int status) {
        switch (status) {
            case 0:
                if (kitUid != null && !kitUid.isEmpty() && !kitUid.equals(uid)) {
                    return new DeviceType[]{DeviceType.MOVEMENT_SAFE_COOKING};
                }
                return new DeviceType[]{DeviceType.MOVEMENT};
            case 1:
                return new DeviceType[]{DeviceType.MOVEMENT_SAFE_ACCESS};
            case 2:
                if (kitUid != null && !kitUid.isEmpty() && !kitUid.equals(uid)) {
                    return new DeviceType[]{DeviceType.MOVEMENT_SAFE_COOKING};
                }
                return new DeviceType[0];
            case 3:
            case 4:
                return new DeviceType[0];
        }
        return new DeviceType[]{DeviceType.MOVEMENT, DeviceType.MOVEMENT_SAFE_ACCESS, DeviceType.MOVEMENT_SAFE_COOKING};
    }

    @Override
    public HashMap<String, Integer> getEvents(Context context) {
        // Labels are localized strings used as keys, mapped to event codes: movement is 1 and a
        // button press is CODE_BUTTON_PUSHED, which is 3.
        HashMap<String, Integer> events = new HashMap<>();
        events.put(context.getString(R.string.detect_movement), 1);
        events.put(context.getString(R.string.button_pressed), MovementDevice.CODE_BUTTON_PUSHED);
        return events;
    }

    /**
     * Runs the test sequence starting at step[0]. The cases fall through, and each step increments
     * step[0] only after it succeeds. If a step throws, a later call with the same array therefore
     * resumes at that step; a full run leaves step[0] at 6. Returns false only when a sleep is
     * interrupted.
     */
    @Override
    public boolean validate(final Context context, ContentValues contentValues, final int[] step) throws FailureDeviceActionException {
        super.validate(context, contentValues, step);
        try {
            switch (step[0]) {
                case 0:
                    sendDialogUpdate(context, "Process pairing");
                    enablePairing(context, true);
                    // The 1.5-second pauses after pairing and after reboot block the calling
                    // thread.
                    Thread.sleep(1500);
                    step[0]++;
                case 1:
                    sendDialogUpdate(context, "Reboot");
                    reboot(context);
                    Thread.sleep(1500);
                    step[0]++;
                case 2:
                    sendDialogUpdate(context, "Movement log");
                    // logMovement posts work to the main looper and waits for it, so validate must
                    // not be called on the main thread.
                    logMovement(context);
                    step[0]++;
                case 3:
                    sendDialogUpdate(context, "Button pressed tamper");
                    pressButton(context, 1);
                    step[0]++;
                case 4:
                    sendDialogUpdate(context, "Button pressed");
                    pressButton(context, 0);
                    step[0]++;
                case 5:
                    sendDialogUpdate(context, "Reset factory");
                    resetFactory(context);
                    step[0]++;
                default:
                    break;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Validates the device against its room, stores its origin and key, runs extra setup for the
     * kit variants, then links it and saves the first device returned by DeviceManager.linkDevice
     * over this one. Any failure, including an empty link result, is rethrown as
     * FailureDeviceActionException.
     */
    @Override
    public void linkDevice(Context context, ConnectingDialogFragment dialogMessage, int status) throws FailureDeviceActionException {
        try {
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, roomUid));
            DeviceManager manager = DeviceManager.getInstance(context);
            manager.updateOriginKey(uid, origin, bluetoothKey);
            // Kit setup runs only when kitUid names another device; any other ordinal goes
            // straight to the common steps below.
            if (kitUid != null && !kitUid.isEmpty() && !kitUid.equals(uid)) {
                // Device type ordinals of the kit variants
                switch (type.ordinal()) {
                    case 45:
                        new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, dialogMessage, 0));
                        Device kitDevice = DeviceManager.getInstance(context).getBleKey(kitUid);
                        // A security plug is sent as a plain plug; the change is made on the
                        // fetched kit object itself.
                        if (kitDevice.type == DeviceType.PLUG_SECURITY) {
                            kitDevice.type = DeviceType.PLUG;
                        }
                        // Writes the kit type code big-endian into 4 bytes. copyOfRange(3, 18)
                        // keeps the low byte and pads with zeros to 15 bytes; for example, code 7
                        // gives 07 followed by 14 zero bytes.
                        ByteBuffer bb = ByteBuffer.allocate(4);
                        byte[] typeBytes = bb.putInt(kitDevice.type.code).array();
                        typeBytes = Arrays.copyOfRange(typeBytes, 3, 18);

                        // The plain payload is the kit device's key bytes followed by 20 zero
                        // bytes; the kit's origin bytes go in data and the type bytes in tail.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        outputStream.write(BoolParser.hexToBytes(kitDevice.getBluetoothKey()));
                        byte[] emptyBytes = new byte[20];
                        Arrays.fill(emptyBytes, (byte) 0);
                        outputStream.write(emptyBytes);
                        byte[] output = outputStream.toByteArray();
                        BluetoothManager manager1 = BluetoothSingleton.getInstance(context);
                        BleCommandSession session = new BleDevice(context);
                        session.gatt = manager1.service;
                        session.command = BleCommandSession.Command.KEY_RECEIVER;
                        session.action = BleCommandSession.Action.NO_ACTION;
                        session.data = BoolParser.hexToBytes(kitDevice.getOrigin());
                        session.tail = typeBytes;
                        session.plainData = output;
                        long timeout = TimeUnit.SECONDS.toMillis(20);
                        manager1.sendOrder(session, this);
                        manager1.finishOrder(session);
                        break;
                    case 46:
                        // Contact-access parents get the extender off and power 50; other parents
                        // get the extender on and power 164. The dialog shows a different message
                        // in each case, and setTxPower receives the extender as a boolean.
                        if (getParent(context).accessType == AccessType.CONTACT) {
                            extender = 0;
                            txpower = 50;
                            new Handler(Looper.getMainLooper()).post(new ConfiguringMessageRunnable(context, dialogMessage, 0));
                        } else {
                            extender = 1;
                            txpower = 164;
                            new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, dialogMessage, 3));
                        }
                        GPIOrderManager gpioManager = GPIOrderManager.getInstance(context);
                        gpioManager.locate(this, 3);
                        gpioManager.setTxPower(this, extender == 1, txpower);
                        break;
                }
            }
            // Common to all types: dialog updates are posted to the main looper, while locate with
            // value 1 and the link call run on the calling thread.
            new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, dialogMessage, 1));
            GPIOrderManager.getInstance(context).locate(this, 1);
            new Handler(Looper.getMainLooper()).post(new LinkingStatusRunnable(context, dialogMessage, 4));
            // The linked device replaces this object's fields through parse of the first returned
            // entry; an empty list becomes a failure.
            ArrayList<Device> devices = manager.linkDevice(this, status);
            if (devices.isEmpty()) {
                throw new Exception("No devices linked");
            }
            parse(devices.get(0).toJSONObject());
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            // Clears kit_uid through updateByKit with this uid, then saves this device with its
            // updated fields.
            ContentValues contentValuesBoiler = new ContentValues();
            contentValuesBoiler.put("kit_uid", "");
            databaseManager.updateByKit(contentValuesBoiler, new String[]{uid});
            databaseManager.saveDevice(this);
        } catch (Exception exception) {
            throw new FailureDeviceActionException(exception);
        }
    }

    @Override
    public SupportLevel supportsNotifications() {
        return SupportLevel.ADVANCED;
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
    public SupportLevel supportsAdvancedSettings() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsLocalize() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public SupportLevel supportsProximityChange() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public SupportLevel supportsNetworkSettings() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsRemoteOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsLocalOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsWifiVersion() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsWidget() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public SupportLevel supportsMovementConfiguration() {
        return SupportLevel.ONLY_SUPERUSERS;
    }

    @Override
    public String getDeviceName(Context context) {
        return context.getString(R.string.movement);
    }

    @Override
    public int getDeviceIconStatus(int status) {
        return R.drawable.icon_movement;
    }

    /**
     * Sends order type 2, action 6, and waits up to 30 seconds for its broadcast. For any status
     * other than 999, the receiver reads battery from the first data entry as a big-endian int
     * (for example "00000055" gives 85), caches it and reports it. It then stores the status and
     * notifies.
     */
    @Override
    public void readBattery(Context context) throws FailureDeviceActionException {
        // 999 means no answer; it stays there until the receiver stores a status.
        final int[] result = new int[]{999};
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = 6;
        session.data = BluetoothHelpers.encodeIntBytes(4, 0);
        final BroadcastHelper bleManager = BroadcastHelper.getInstance(context);
        IntentFilter bleIntentFilter = new IntentFilter(session.intentAction);
        bleManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("action");
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(action)) {
                    bleManager.unregisterReceiver(this);
                    if (intent.getIntExtra("status", 999) != 999) {
                        String data = intent.getStringArrayExtra("data")[0];
                        battery = ByteBuffer.wrap(CalendarUtils.hexToBytes(data)).getInt();
                        cache(context);
                        actionMobile(context, "battery");
                    }
                    synchronized (result) {
                        result[0] = intent.getIntExtra("status", 999);
                        result.notify();
                    }
                }
            }
        }, bleIntentFilter);
        // Sent once the receiver is registered, so a quick reply is not missed.
        sendBleOrder(session);
        try {
            synchronized (result) {
                // The wait ends on notify or after 30 seconds; either way the stored status
                // decides, and 999 (including a timeout) throws.
                result.wait(TimeUnit.SECONDS.toMillis(30));
                if (result[0] == 999) {
                    throw new FailureDeviceActionException("Failed press button action");
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            throw new FailureDeviceActionException("Failed press button action");
        }
    }

    /**
     * Sends the safe-access settings packed into one int and blocks until the finished broadcast
     * arrives; only status 30 counts as success.
     */
    public void configureSafeAccess(MovementConfigActivity activity, boolean enabled, boolean advanced, int delay, int interval) throws FailureDeviceActionException {
        final BroadcastHelper bleManager = BroadcastHelper.getInstance(activity);
        // -1 until the receiver stores a status (999 when the broadcast has no status extra).
        final int[] result = new int[]{-1};
        BleOrderSession session = new BleOrderSession(activity);
        session.bluetoothService = activity.getmBluetoothLeService();
        session.orderType = 2;
        session.action = 45;
        // enabled takes bit 17, advanced bit 16, delay bits 8 to 15 and interval bits 0 to 7, so
        // delay and interval must fit in 8 bits or they spill into neighbouring fields. Example:
        // enabled, not advanced, delay 5, interval 10 gives 0x2050A, which is 132362.
        session.data = BluetoothHelpers.encodeIntBytes(4, ((enabled ? 1 : 0) << 17) | ((advanced ? 1 : 0) << 16) | (delay << 8) | interval);
        // The receiver is registered before the order is sent, so a quick reply is not missed.
        BroadcastReceiver receiver = new BleResultReceiver(bleManager, result);
        IntentFilter bleIntentFilter = new IntentFilter(session.intentAction);
        bleManager.registerReceiver(receiver, bleIntentFilter);
        sendBleOrder(session);
        // The loop checks result before each wait, so a reply that arrives before this block, or a
        // spurious wakeup, is handled; no timeout is set.
        synchronized (result) {
            try {
                while (result[0] == -1)
                    result.wait();
                // 30 is the success status, the same value StatusCheckTask writes for a confirmed
                // state.
                if (result[0] != 30) {
                    throw new FailureDeviceActionException("Failed to configure Movement Safe Access");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw new FailureDeviceActionException("Failed to configure Movement Safe Access");
            }
        }
    }

    /**
     * Sends the movement log order from the main looper through LogMovementTask and blocks on the
     * semaphore until BleStatusReceiver releases it. It must not run on the main thread, where the
     * posted task could never run while this thread waits.
     */
    public void logMovement(Context context) throws FailureDeviceActionException {
        Semaphore semaphore = new Semaphore(0, true);
        final int[] status = new int[]{999};
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new LogMovementTask(this, context, status, semaphore));
        try {
            // An interrupt ends the wait early; if it comes before the receiver runs, status is
            // still 999 and the method throws below.
            semaphore.acquire();
        } catch (InterruptedException ex) {
        }
        if (status[0] == 999) {
            throw new FailureDeviceActionException("Log movement failed");
        }
    }
}
