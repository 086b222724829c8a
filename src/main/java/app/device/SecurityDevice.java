/*
 * Models a security sensor device: it renders its list card, reads the battery over BLE, links the
 * device, runs a scripted validation sequence and reports which features it supports. buildUI
 * formats the last change time and tints a status circle by the status field. readBattery sends a
 * BLE order and blocks for up to 30 seconds for a finish broadcast that carries the value.
 * linkDevice validates the room, may send the parent kit's key to the device, then links through
 * DeviceManager and stores the returned record. validate resumes a fixed list of test steps from
 * the step held in its status array.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Room;

import app.data.BleDevice;
import app.requests.BluetoothSingleton;
import app.bluetooth.scan.BluetoothHelpers;
import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;
import util.BoolParser;
import broadcast.BroadcastHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Both type and originalType start as SECURITY, and the event codes from getEvents match the codes
 * that getDeviceIconStatus maps to icons.
 */
public class SecurityDevice extends Device {
    public final static int typeCode = 0;

    public SecurityDevice() {
        this.type = Device.DeviceType.SECURITY;
        this.originalType = Device.DeviceType.SECURITY;
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.security);
    }

    @Override
    public final void buildUI(final Context context, RecyclerView.ViewHolder viewHolder) {
        final DeviceCardViewHolder holder = (DeviceCardViewHolder) viewHolder;
        // The row height follows whichever control panels are visible.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Timestamps are parsed as UTC in the pattern form, and a new formatter is built on each
        // call.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
        // The tinted circle is created only when the view has none, and the status branch below
        // recolors this same drawable; mutate keeps the tint from spreading to other users of the
        // shared resource.
        if (holder.statusCircle.getDrawable() == null) {
            Drawable notificationCircle = context.getResources().getDrawable(R.drawable.notification_circle);
            notificationCircle = notificationCircle.mutate();
            notificationCircle.setColorFilter(context.getResources().getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_IN);
            holder.statusCircle.setImageDrawable(notificationCircle);
        }
        holder.descriptionText.setText(desc);
        // Null, empty and the literal text "null" all count as no recorded change.
        if (lastChange == null || lastChange.isEmpty() || lastChange.equals("null")) {
            holder.lastChangeText.setText(context.getString(R.string.no_changes));
        } else {
            Date date = null;
            try {
                date = simpleDateFormat.parse(lastChange);
            } catch (ParseException e)  {
                // This fallback handles values with a 'T' separator and two trailing characters:
                // the 'T' becomes a space and the last two characters are dropped, so a value
                // shaped 'yyyy-MM-ddTHH:mm:ssXX' reaches the pattern form.
                try {
                    String lastChange = this.lastChange.replace('T', ' ');
                    String lastChangeStr = lastChange.substring(0, lastChange.length() - 2);
                    date = simpleDateFormat.parse(lastChangeStr);
                } catch (ParseException err) {
                    err.printStackTrace();
                }
            }
            // If both parse attempts fail, date stays null and the row shows no changes.
            if (date == null) {
                holder.lastChangeText.setText(context.getString(R.string.no_changes));
            } else {
                // Shows the time relative to now in abbreviated form, with seconds as the smallest
                // unit.
                holder.lastChangeText.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
            }
        }
        Drawable deviceIcon = context.getResources().getDrawable(getDeviceIcon());
        holder.iconImage.setImageDrawable(deviceIcon);
        // This is a Boolean field, and null counts as access control enabled, so the status text
        // is shown.
        if (disableControlAccess != null && disableControlAccess) {
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(getDeviceStatus(context));
            // Status 1 tints the circle blue and, unless CalendarUtils.isEnabled() is true, starts
            // the notification animation; status 0 tints it grey and stops any animation; any
            // other status leaves the circle as it was.
            if (status == 1) {
                Drawable notificationCircle = holder.statusCircle.getDrawable();
                notificationCircle = notificationCircle.mutate();
                notificationCircle.setColorFilter(context.getResources().getColor(R.color.blue_actionbar), PorterDuff.Mode.SRC_IN);
                if (!CalendarUtils.isEnabled()) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.notification);
                    holder.statusCircle.startAnimation(animation);
                }
            } else if (status == 0) {
                Drawable notificationCircle = holder.statusCircle.getDrawable();
                notificationCircle = notificationCircle.mutate();
                notificationCircle.setColorFilter(context.getResources().getColor(R.color.grey_toolbar), PorterDuff.Mode.SRC_IN);
                holder.statusCircle.clearAnimation();
            }
        }
        // Only the security control panel is shown on this card.
        holder.primaryControls.setVisibility(View.GONE);
        holder.secondaryControls.setVisibility(View.GONE);
        holder.securityControls.setVisibility(View.VISIBLE);
        holder.actionView.setVisibility(View.GONE);
    }

    @Override
    public final void readBattery(final Context context) throws FailureDeviceActionException {

        // 999 doubles as the not-done marker: it stays if no broadcast arrives within the wait or
        // if the broadcast has no status extra, and either case fails below.
        final int[] statusHolder = {999};
        BleOrderSession session = new BleOrderSession(context);
        session.orderType = 2;
        session.action = 6;
        session.data = BluetoothHelpers.encodeIntBytes(4, 0);
        String messageId = sendBleOrder(session);
        final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        // The filter is the message id returned by sendBleOrder, so only broadcasts for this order
        // arrive.
        broadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context appContext, Intent intent) {
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
                    broadcastHelper.unregisterReceiver(this);
                    // The battery value is taken from the first data string, turned into bytes and
                    // read as a big-endian int by ByteBuffer, then cached and pushed under the
                    // "battery" key.
                    if (intent.getIntExtra("status", 999) != 999) {
                        String batteryStr = intent.getStringArrayExtra("data")[0];
                        battery = ByteBuffer.wrap(CalendarUtils.toBytes(batteryStr)).getInt();
                        cache(appContext);
                        actionMobile(appContext, "battery");
                    }
                    // The status is written after the battery is stored, so when this notify wakes
                    // the waiter, the battery field is already set.
                    synchronized (statusHolder) {
                        statusHolder[0] = intent.getIntExtra("status", 999);
                        statusHolder.notify();
                    }
                }
            }
        }, new IntentFilter(messageId));
        try {
            synchronized (statusHolder) {
                // A single timed wait ends on the receiver's notify or after 30 seconds, whichever
                // comes first.
                statusHolder.wait(TimeUnit.SECONDS.toMillis(30));
            }
            if (statusHolder[0] == 999) {
                throw new FailureDeviceActionException("Failed to read battery");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new FailureDeviceActionException("Failed press button action");
        }
    }

    /**
     * The supports methods are fixed for this type: Wi-Fi version, widget, OTA updates and network
     * settings are not supported; battery, localize, control access disable and advanced settings
     * are supported; accelerometer, proximity change and notifications are advanced.
     */
    @Override
    public final DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsAccelerometer() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsBatteryRead() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsBatteryAlert() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsWidget() {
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
    public final Device.DeviceType[] getAllowedTypes(int target) {
        // Targets 1 and 2 allow SECURITY only when the device belongs to a kit other than itself,
        // meaning kitUid is non-empty and differs from uid; targets 3 and 4 allow nothing; any
        // other target allows SECURITY.
        if (target == 1 || target == 2) {
            if (kitUid != null && !kitUid.isEmpty() && !kitUid.equals(uid)) {
                return new Device.DeviceType[] {DeviceType.SECURITY};
            } else {
                return new Device.DeviceType[0];
            }
        } else if (target == 3 || target == 4) {
            return new Device.DeviceType[0];
        } else {
            return new Device.DeviceType[]{DeviceType.SECURITY};
        }
    }

    @Override
    public final HashMap<String, Integer> getEvents(Context context) {
        // Keys are localized labels and values are the event codes: open 1, close 0, movement 2,
        // button 3; labels that translate to the same text would overwrite each other.
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put(context.getString(R.string.open), 1);
        colors.put(context.getString(R.string.close), 0);
        colors.put(context.getString(R.string.detect_movement), 2);
        colors.put(context.getString(R.string.button_pressed), 3);
        return colors;
    }

    @Override
    public final String getFunction(Context context) {
        return context.getString(R.string.security);
    }

    @Override
    public final void linkDevice(Context context, final ConnectingDialogFragment connectingDialogFragment, final int configurationSetting) throws FailureDeviceActionException {
        try {
            // The steps run in order: room validation, origin key update, optional parent kit key
            // transfer, locate, link, then local save; any exception along the way, including an
            // empty link result, surfaces as FailureDeviceActionException.
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, roomUid));
            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(uid, origin, bluetoothKey);
            // If part of a parent kit, send the kit's key to this device
            if (kitUid != null && !kitUid.isEmpty() && !kitUid.equals(uid)) {
                try {
                    Device parentKit = DeviceManager.getInstance(context).getBleKey(kitUid);
                    // A PLUG_SECURITY kit is sent with the PLUG type code, and this changes the
                    // type on the fetched kit object itself.
                    if (parentKit.type == DeviceType.PLUG_SECURITY) {
                        parentKit.type = DeviceType.PLUG;
                    }
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    // ByteBuffer is big-endian, so index 3 holds the low byte: code 5 gives 00 00
                    // 00 05, and copying indexes 3 to 18 yields 15 bytes, 05 followed by 14 zeros.
                    byte[] bytesKitType = Arrays.copyOfRange(buffer.putInt(parentKit.type.code).array(), 3, 18); // last byte of the type code, zero padded
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The plain data is the kit's Bluetooth key bytes followed by 20 zero bytes.
                    outputStream.write(BoolParser.toBytes(parentKit.getBluetoothKey()));
                    byte[] remainingBytes = new byte[20];
                    Arrays.fill(remainingBytes, (byte) 0x00);
                    outputStream.write(remainingBytes);
                    byte[] outputStreamArr = outputStream.toByteArray();
                    BluetoothManager bluetoothManager = BluetoothSingleton.getInstance(context);
                    BleCommandSession commandSession = new BleDevice(context);
                    commandSession.gatt = bluetoothManager.service;
                    commandSession.command = BleCommandSession.Command.KEY_RECEIVER;
                    commandSession.action = BleCommandSession.Action.NO_ACTION;
                    // The kit's origin becomes the command data, and the one-byte type plus its
                    // padding becomes the tail.
                    commandSession.data = BoolParser.toBytes(parentKit.getOrigin());
                    commandSession.tail = bytesKitType;
                    commandSession.plainData = outputStreamArr;
                    final long timeout = TimeUnit.SECONDS.toMillis(20);
                    // The order is sent against this device and then finished on the same session.
                    bluetoothManager.sendOrder(commandSession, this);
                    bluetoothManager.finishOrder(commandSession);
                } catch (Exception e) {
                    // Errors from the key transfer are wrapped here, then wrapped again by the
                    // outer catch.
                    throw new FailureDeviceActionException(e);
                }
            }
            // Step 7 falls into ConfigStatusUpdater's default case, which shows the device-type
            // message on the main thread.
            new Handler(Looper.getMainLooper()).post(new ConfigStatusUpdater(context, connectingDialogFragment, 7));
            GPIOrderManager.getInstance(context).locate(this, 1);
            new Handler(Looper.getMainLooper()).post(new LinkStatusRunnable(context, connectingDialogFragment, 8));
            ArrayList<Device> devices = deviceManager.linkDevice(this, configurationSetting);
            if (devices.isEmpty()) {
                throw new Exception("No devices linked");
            }
            // Only the first returned device is used, and parse refreshes this object's fields
            // from it.
            parse(devices.get(0).toJSONObject());
            DatabaseManager dbManager = DatabaseManager.getInstance(context);
            ContentValues contentValues = new ContentValues();
            // kit_uid is set to an empty string through updateByKit with this device's uid, before
            // the refreshed device is saved.
            contentValues.put("kit_uid", "");
            dbManager.updateByKit(contentValues, new String[]{uid});
            dbManager.saveDevice(this);
        } catch (Exception e) {
            throw new FailureDeviceActionException(e);
        }
    }

    @Override
    public final boolean validate(Context context, ContentValues values, int[] statusHolder) throws FailureDeviceActionException {
        // statusHolder[0] is the step to resume from: the cases fall through, and each finished
        // step increments it, so a later call skips steps already done. Starting from 3, for
        // example, it runs the tamper press, accelerometer log, button press and factory reset,
        // leaves the value at 7 and returns true.
        super.validate(context, values, statusHolder);
        try {
            switch (statusHolder[0]) {
                case 0:
                    sendDialogUpdate(context, "Process pairing");
                    enablePairing(context, true);
                    Thread.sleep(1500);
                    statusHolder[0]++;
                case 1:
                    sendDialogUpdate(context, "Reboot");
                    reboot(context);
                    Thread.sleep(1500);
                    statusHolder[0]++;
                case 2:
                    sendDialogUpdate(context, "Read open close");
                    // Step 2 needs the device named by the "device_action" value to be a
                    // PlugDevice; otherwise it returns false with the step left at 2, so a retry
                    // repeats this step.
                    Device device = Device.getDevice(context, values.getAsString("device_action"));
                    if (device == null) {
                        return false;
                    } else if (!(device instanceof PlugDevice)) {
                        return false;
                    }
                    ((PlugDevice) device).turnOn(context);
                    Thread.sleep(1000);
                    ((PlugDevice) device).turnOff(context);
                    Thread.sleep(1000);
                    ((PlugDevice) device).turnOn(context);
                    Thread.sleep(1000);

                    statusHolder[0]++;
                case 3:
                    sendDialogUpdate(context, "Button pressed tamper");
                    pressButton(context, 1);
                    statusHolder[0]++;
                case 4:
                    sendDialogUpdate(context, "Accelerometer log");
                    generateLogAccelerometer(context);
                    statusHolder[0]++;
                case 5:
                    sendDialogUpdate(context, "Button pressed");
                    pressButton(context, 0);
                    statusHolder[0]++;
                case 6:
                    sendDialogUpdate(context, "Reset factory");
                    resetFactory(context);
                    statusHolder[0]++;
                // Any value outside 0 to 6, negatives included, returns true at once without
                // running a step.
                default:
                    return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final int getDeviceIconStatus(int eventToCheck) {
        // These codes match getEvents, and any other code gets the empty icon.
        if (eventToCheck == 0) {
            return R.drawable.door_sensor_closed;
        } else if (eventToCheck == 1) {
            return R.drawable.door_sensor_opened;
        } else if (eventToCheck == 2) {
            return R.drawable.senser;
        } else if (eventToCheck == 3) {
            return R.drawable.icon_button_pressed;
        }
        return R.drawable.empty_128;
    }

    @Override
    public final int getDeviceIcon() {
        return R.drawable.door;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsControlAccessDisable() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsRemoteOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsLocalOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }


    @Override
    public final DeviceInfo.SupportLevel supportsAdvancedSettings() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

}
