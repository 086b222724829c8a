/*
 * Models a flood sensor: its capability flags, events, card display, linking, battery reading and
 * a stepwise validation sequence. Linking validates the device and sends a kit member its kit's
 * Bluetooth key. It then reports progress to the connecting dialog through the main looper,
 * locates and links the device, copies the first linked record into this object and saves it.
 * Battery reading sends a BLE order and blocks the caller up to 30 seconds on a shared int array
 * until a broadcast receiver fills it. Both blocking methods wrap failures in
 * FailureDeviceActionException.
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
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Room;

import app.bluetooth.scan.BluetoothHelpers;
import app.data.BleDevice;
import app.requests.BluetoothSingleton;
import broadcast.BroadcastHelper;
import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;
import util.BoolParser;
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
import java.util.concurrent.TimeUnit;

public class FloodDevice extends Device {

    /**
     * Index 0 serves as the first linked device, the first broadcast data string, and the single
     * slot of the result and step arrays.
     */
    public static final int initialIndex = 0;

    public FloodDevice() {
        super();
        type = DeviceType.FLOOD;
        originalType = DeviceType.FLOOD;
    }

    @Override
    public String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_flood);
    }

    /**
     * Blocks on BLE and linking calls while posting its dialog updates through a main-looper
     * Handler. Every exception, including the empty-link case, surfaces as
     * FailureDeviceActionException.
     */
    @Override
    public void linkDevice(Context context, ConnectingDialogFragment statusView, int base) throws FailureDeviceActionException {
        try {
            // Room validation comes first; if it throws, no key is stored and nothing is sent or
            // linked.
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, roomUid));

            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(uid, origin, bluetoothKey);

            // A device inside a kit is sent the kit's Bluetooth key
            if (kitUid != null && !kitUid.isEmpty() && !kitUid.equals(uid)) {
                try {
                    Device kitDevice = DeviceManager.getInstance(context).getBleKey(kitUid);

                    // ByteBuffer writes the type code as 4 big-endian bytes. Copying range 3 to 18
                    // keeps the lowest byte and zero-pads to 15 bytes, so code 0x0105 gives 0x05
                    // followed by 14 zeros.
                    byte[] keyDevicesData = Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(kitDevice.type.code).array(), 3, 18);

                    ByteArrayOutputStream paramsBuffer = new ByteArrayOutputStream();
                    // plainData is the parsed kit key followed by 20 zero bytes.
                    paramsBuffer.write(BoolParser.parseKey(kitDevice.getBluetoothKey()));
                    byte[] additionalData = new byte[20];
                    Arrays.fill(additionalData, (byte) 0);
                    paramsBuffer.write(additionalData);
                    byte[] keyTypeParams = paramsBuffer.toByteArray();

                    BluetoothManager er = BluetoothSingleton.getInstance(context);
                    BleCommandSession order = new BleDevice(context);
                    order.gatt = er.service;
                    // A KEY_RECEIVER command with no action: data carries the kit's parsed origin,
                    // tail the type bytes and plainData the key block.
                    order.command = BleCommandSession.Command.KEY_RECEIVER;
                    order.action = BleCommandSession.Action.NO_ACTION;
                    order.data = BoolParser.parseKey(kitDevice.getOrigin());
                    order.tail = keyDevicesData;
                    order.plainData = keyTypeParams;

                    TimeUnit.SECONDS.toMillis(20);
                    er.sendOrder(order, this);

                    er.finishOrder(order);
                } catch (Exception e) {
                    // Kit-key failures are wrapped here and wrapped again by the outer catch.
                    throw new FailureDeviceActionException(e);
                }
            }

            // Dialog updates are posted to the main looper because Android views may only be
            // touched on the UI thread. Stage 2 is posted before locating and stage 3 before
            // linking.
            ConfigureStatusRunnable configureStatusRunnable = new ConfigureStatusRunnable(context, statusView, 2);
            new Handler(Looper.getMainLooper()).post(configureStatusRunnable);
            GPIOrderManager.getInstance(context).locate(this, 1);
            StatusMessageTask reportTask = new StatusMessageTask(context, statusView, 3);
            new Handler(Looper.getMainLooper()).post(reportTask);

            // Links through the device manager with the caller's base value; the returned list
            // holds the linked device records.
            ArrayList<Device> list = deviceManager.linkDevice(this, base);

            if (list.isEmpty()) {
                // An empty list counts as a link failure and becomes a
                // FailureDeviceActionException through the outer catch.
                throw new Exception("No devices linked");
            }

            // Copies the first linked record back into this object through its JSON form, so the
            // saved device carries the linked state.
            parse(list.get(initialIndex).toJSONObject());

            DatabaseManager driver = DatabaseManager.getInstance(context);
            ContentValues values = new ContentValues();
            // Writes an empty kit_uid through updateByKit with this device's uid as the selection
            // argument, then saves the device.
            values.put("kit_uid", "");
            driver.updateByKit(values, new String[]{uid});
            driver.saveDevice(this);
        } catch (Exception e) {
            throw new FailureDeviceActionException(e);
        }
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.global_device_type_flood);
    }

    @Override
    public DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryRead() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryAlert() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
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
    public DeviceInfo.SupportLevel supportsLocalize() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    /**
     * Blocks the caller until the battery broadcast arrives or 30 seconds pass. On success,
     * battery is updated, cached and reported through actionMobile before the waiter wakes.
     */
    @Override
    public void readBattery(final Context context) throws FailureDeviceActionException {
        // 999 marks no result: it is the initial value, the default when the status extra is
        // missing, and the value that makes the wait below fail.
        final int[] result = {999};
        // The battery level is requested over BLE and delivered by broadcast
        BleOrderSession orderSession = new BleOrderSession(context);
        orderSession.orderType = 2;
        orderSession.action = 6;
        orderSession.data = BluetoothHelpers.encodeIntBytes(4, 0);

        // sendBleOrder returns the string used as the broadcast action the receiver below listens
        // for.
        String url = this.sendBleOrder(orderSession);
        final BroadcastHelper helper = BroadcastHelper.getInstance(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the finished broadcast is acted on; any other broadcast on the same action
                // is ignored and leaves the receiver registered.
                if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
                    helper.unregisterReceiver(this);
                    // Battery is parsed and cached only when the status is something other than
                    // 999.
                    if (intent.getIntExtra("status", 999) != 999) {
                        String[] data = intent.getStringArrayExtra("data");
                        String hex = data[initialIndex];
                        // data[0] is a hex string whose bytes are read as a big-endian int battery
                        // level.
                        battery = ByteBuffer.wrap(CalendarUtils.toBytes(hex)).getInt();
                        cache(context);
                        actionMobile(context, "battery");
                    }
                    // The status is stored even on failure, so the waiter wakes at once instead of
                    // waiting out the timeout.
                    synchronized (result) {
                        result[initialIndex] = intent.getIntExtra("status", 999);
                        result.notify();
                    }
                }
            }
        };
        helper.registerReceiver(receiver, new IntentFilter(url));
        try {
            synchronized (result) {
                // Waits up to 30 seconds. A timeout leaves 999 in place and throws, and so does a
                // broadcast that reports status 999.
                result.wait(TimeUnit.SECONDS.toMillis(30));
                if (result[initialIndex] == 999)
                    throw new FailureDeviceActionException("Failed to read battery");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new FailureDeviceActionException("Failed press button action");
        }
    }

    @Override
    public int getDeviceIcon() {
        return R.drawable.icon_humidity;
    }

    @Override
    public int getDeviceIconStatus(int status) {
        // Status 3 matches the button_pressed event code in getEvents; every other status shows
        // the humidity icon.
        switch (status) {
            case 3:
                return R.drawable.icon_button_pressed;
            default:
                return R.drawable.icon_humidity;
        }
    }

    @Override
    public HashMap<String, Integer> getEvents(Context context) {
        HashMap<String, Integer> events = new HashMap<>();
        // Event labels map to status codes: 1 detects water, 0 no water, 3 button pressed.
        events.put(context.getString(R.string.detects_water), 1);
        events.put(context.getString(R.string.no_detects_water), 0);
        events.put(context.getString(R.string.button_pressed), 3);
        return events;
    }

    @Override
    public DeviceType[] getAllowedTypes(int connectionType) {
        // Connection types 1 to 4 allow no device types; any other value allows only FLOOD.
        switch (connectionType) {
            case 1:
            case 2:
            case 3:
            case 4:
                return new DeviceType[]{};
            default:
                return new DeviceType[]{DeviceType.FLOOD};
        }
    }

    @Override
    public void buildUI(Context context, RecyclerView.ViewHolder viewHolder) {
        DeviceCardViewHolder holder = (DeviceCardViewHolder) viewHolder;

        holder.root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Last-change timestamps are parsed as UTC and then shown relative to the current time.
        sdf.setTimeZone(TimeZone.getTimeZone("utc"));

        Drawable drawable = context.getResources().getDrawable(R.drawable.notification_circle);
        // mutate gives this view its own drawable state, so the color filter does not tint other
        // users of the same resource.
        drawable = drawable.mutate();
        drawable.setColorFilter(context.getResources().getColor(R.color.blue_actionbar),
                PorterDuff.Mode.SRC_IN);
        holder.notificationIcon.setImageDrawable(drawable);
        holder.descriptionText.setText(desc);
        // The literal string "null" is treated like a missing timestamp.
        if (lastChange == null || lastChange.isEmpty() || lastChange.equals("null"))
            holder.lastChangeText.setText(context.getString(R.string.no_changes));
        else {
            Date date;
            try {
                date = sdf.parse(lastChange);
            } catch (ParseException e) {
                // Fallback for ISO-style values: the T separator becomes a space and the last two
                // characters are dropped before retrying. If that still fails, the card shows no
                // changes.
                String corrected = lastChange.replace('T', ' ');
                corrected = corrected.substring(initialIndex, corrected.length() - 2);
                try {
                    date = sdf.parse(corrected);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    date = null;
                }
            }
            if (date == null)
                holder.lastChangeText.setText(context.getString(R.string.no_changes));
            else
                holder.lastChangeText.setText(DateUtils.getRelativeTimeSpanString(date.getTime(),
                        new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        }

        Drawable humidityDrawable = DeviceIcons.Loader.load(context, R.drawable.icon_humidity);
        holder.humidityIcon.setImageDrawable(humidityDrawable);
        holder.humidityIcon.getDrawable().setColorFilter(context.getColor(R.color.black),
                PorterDuff.Mode.SRC_ATOP);
        holder.statusText.setText(getDeviceStatus(context));

        // Status 1 tints the indicator blue and animates it unless animations are disabled. Any
        // other status greys it and stops the animation.
        if (status == 1) {
            holder.notificationIcon.getDrawable()
                    .mutate()
                    .setColorFilter(context.getColor(R.color.blue_actionbar),
                            PorterDuff.Mode.SRC_IN);
            if (!CalendarUtils.isAnimationsDisabled())
                holder.notificationIcon.startAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.notification));
        } else {
            holder.notificationIcon.getDrawable()
                    .mutate()
                    .setColorFilter(context.getColor(R.color.grey_toolbar),
                            PorterDuff.Mode.SRC_IN);
            holder.notificationIcon.clearAnimation();
        }

        // Only the status text and footer stay visible; the info, detail and extra views are
        // hidden.
        holder.statusText.setVisibility(View.VISIBLE);
        holder.infoView.setVisibility(View.GONE);
        holder.detailView.setVisibility(View.GONE);
        holder.footerView.setVisibility(View.VISIBLE);
        holder.extraView.setVisibility(View.GONE);
    }

    /**
     * Runs a fixed test sequence driven by step[0], which the caller passes in and reads back. It
     * advances after each stage, so a false return or an interruption leaves it at the stage that
     * did not finish.
     */
    @Override
    public boolean validate(final Context context, final ContentValues data, int[] step) throws FailureDeviceActionException {
        // The base validation runs first; any exception it throws stops the sequence before stage
        // 0.
        super.validate(context, data, step);

        try {
            // Steps fall through so validation resumes at the current step
            switch (step[initialIndex]) {
                case 0:
                    sendDialogUpdate(context, "Process pairing");
                    enablePairing(context, true);
                    Thread.sleep(1500);
                    step[initialIndex]++;
                case 1:
                    sendDialogUpdate(context, "Reboot");
                    reboot(context);
                    Thread.sleep(1500);
                    step[initialIndex]++;
                case 2:
                    sendDialogUpdate(context, "Flood logs");
                    // The device to exercise is looked up from data's device_action value. If none
                    // is found, false is returned with step left at 2.
                    Device device = getDevice(context, data.getAsString("device_action"));
                    if (device != null) {
                        // Only a PlugDevice is toggled on, off and on, one second apart; any other
                        // device type passes this stage untouched.
                        if (device instanceof PlugDevice) {
                            ((PlugDevice) device).turnOn(context);
                            Thread.sleep(1000);
                            ((PlugDevice) device).turnOff(context);
                            Thread.sleep(1000);
                            ((PlugDevice) device).turnOn(context);
                            Thread.sleep(1000);
                        }
                        step[initialIndex]++;
                    } else
                        return false;
                case 3:
                    sendDialogUpdate(context, "Button pressed tamper");
                    pressButton(context, 1);
                    step[initialIndex]++;
                case 4:
                    sendDialogUpdate(context, "Button pressed");
                    pressButton(context, 0);
                    step[initialIndex]++;
                case 5:
                    sendDialogUpdate(context, "Reset factory");
                    resetFactory(context);
                    step[initialIndex]++;
                // Step 6 means every stage has already completed, so nothing runs.
                case 6:
                    break;
            }
        } catch (InterruptedException ex) {
            // An interrupted sleep returns false, and step keeps the index of the interrupted
            // stage.
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
