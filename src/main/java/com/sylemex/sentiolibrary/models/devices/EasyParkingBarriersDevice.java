/*
 * Models a parking-barrier device on top of GarageDoorEfr32Device. Most members return a fixed
 * capability profile; NFC list support is the only one that depends on the firmware version.
 * buildUI fills a recycled device card from desc and lastChange. linkDevice validates and links
 * the device, reloads its fields from the first linked record, detaches it from any kit, applies
 * default radio settings and writes the transmit power. It then persists the device and, when NFC
 * list updates are supported and the cards are not yet synchronized, pushes the NFC list. Progress
 * steps are posted to the main looper as they complete.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Room;

import database.CalendarUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import app.device.ButtonClickListener;
import app.device.ButtonVisibilityCallback;
import app.device.ConfigStatusUpdater;
import app.device.GarageDoorEfr32Device;
import app.device.LinkProgressMessage;
import app.device.LinkingStatusRunnable;
import app.device.StatusMessageTask;

import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;

public class EasyParkingBarriersDevice extends GarageDoorEfr32Device {

    /**
     * Index 0 falls in the branch of getAllowedTypes that returns an empty array.
     */
    public static final int BASE_TYPE_INDEX = 0;

    /**
     * Indices 0, 2, 3 and 4 allow no types at all. Every other int, including 1, 5 and negative
     * values, allows only EFR32_EASY_PARKING_BARRIERS. A new array is built on each call, so
     * callers may modify the result.
     */
    @Override
    public Device.DeviceType[] getAllowedTypes(int index) {
        switch (index) {
            case 0:
            case 2:
            case 3:
            case 4:
                return new Device.DeviceType[]{ };
            default:
                return new Device.DeviceType[]{ Device.DeviceType.EFR32_EASY_PARKING_BARRIERS };
        }
    }

    /**
     * Returns ADVANCED when CalendarUtils.compareVersions returns zero or more for version against
     * "4.0", and NOT_SUPPORTED otherwise. linkDevice checks this result before syncing the NFC
     * list, so the version gate also decides whether that step runs.
     */
    @Override
    public DeviceInfo.SupportLevel supportsNFCListUpdate() {
        if (CalendarUtils.compareVersions(version, "4.0")>=0) {
            return DeviceInfo.SupportLevel.ADVANCED;
        } else {
            return DeviceInfo.SupportLevel.NOT_SUPPORTED;
        }
    }

    @Override
    public boolean supportsAutoConnect() { return false; }

    @Override
    public DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsEntryExitSetting() { return DeviceInfo.SupportLevel.ADVANCED; }

    @Override
    public DeviceInfo.SupportLevel supportsIconStatus() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLimitedAccessControl() { return DeviceInfo.SupportLevel.SUPPORTED; }

    @Override
    public DeviceInfo.SupportLevel supportsProximityChange() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public boolean validate(Context context, ContentValues vals, int[] last_type) throws FailureDeviceActionException {
        return super.validate(context, vals, last_type);
    }

    @Override
    public ButtonType getDefaultButtonType() {
        return ButtonType.UNKNOWN;
    }

    @Override
    public boolean checkMakeGroup(Context context) {
        return true;
    }

    @Override
    public String getDeviceName(Context c) {
        return c.getString(R.string.easy_parking_barriers);
    }

    @Override
    public int getDeviceIcon() { return R.drawable.icon_barriers; }


    @Override
    public String getDeviceStatus(Context c) {
        return c.getString(R.string.status_on);
    }

    @Override
    public String getFunction(Context c) {
        return c.getString(R.string.easy_parking_barriers);
    }

    @Override
    public int getDeviceIconStatus(int automatic) {
        return R.drawable.icon_garage_door_opened;
    }

    /**
     * The map has one entry: the resolved turns_on label, mapped to event code 1.
     */
    @Override
    public HashMap<String, Integer> getEvents(Context c) {
        HashMap<String, Integer> events = new HashMap<>();
        events.put(android.support.v4.media.SilentErrorListener.getString(c, R.string.turns_on), 1);
        return events;
    }

    /**
     * Always throws, so callers must check the device kind before asking for actions.
     */
    @Override
    public HashMap<String, Integer> getActions(Context context) {
        throw new UnsupportedOperationException("Device has not actions");
    }

    @Override
    public DeviceInfo.SupportLevel supportsAccelerometer() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    /**
     * Returns null rather than an empty array, so callers must handle null.
     */
    @Override
    public Device.ButtonType[] getAllowedButtonTypes() {
        return null;
    }

    /**
     * Only the three listed sizes get fixed values (121, 144, 167), and alwaysAdvertising is
     * ignored for them. Any other size defers to the parent. linkDevice only asks for MEDIUM or
     * LARGE, so a freshly linked barrier gets 144 or 167.
     */
    @Override
    public int getTxPowerValue(Device.AntennaSize antennaSize, boolean alwaysAdvertising) {
        switch (antennaSize) {
            case SMALL:
                return 121;
            case MEDIUM:
                return 144;
            case LARGE:
                return 167;
            default:
                return super.getTxPowerValue(antennaSize, alwaysAdvertising);
        }
    }

    @Override
    public DeviceInfo.SupportLevel supportsTimer() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAccessLevels() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTripleStateButton() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsCalibrationAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsActivityRecognitionSetting() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDeviceActivity() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsPushButton() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDoubleStateButton() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryRead() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsCalibration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBleReset() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsMovementConfiguration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLostSignalAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsButtonType() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUses() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }


    @Override
    public DeviceInfo.SupportLevel supportsConsumption() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsUpdateTime() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUsesAlert() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsGowayLockConfiguration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsExtender() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAdvancedSettings() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    /**
     * Only a device whose type is EFR32_EASY_BEACON can be grouped with this barrier. Every other
     * type, including another barrier, is rejected.
     */
    @Override
    public boolean isDeviceGroupable(Context context, Device device) {
        return device.type == Device.DeviceType.EFR32_EASY_BEACON;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBrainReset() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsKnockTest() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalize() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsFactoryReset() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsOTAUpdates() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsControlAccessDisable() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemovePermissions() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    /**
     * Every view on the card is set explicitly because RecyclerView reuses holders, and state left
     * by another device's bind would otherwise show through. The cast throws ClassCastException
     * for any holder that is not a DeviceCardViewHolder.
     */
    @Override
    public void buildUI(Context context, RecyclerView.ViewHolder holder) {
        DeviceCardViewHolder hold;
        hold = (DeviceCardViewHolder) holder;

        // lastChange is read as UTC text in "yyyy-MM-dd HH:mm:ss" form, so the relative time does
        // not shift with the phone's zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("utc"));

        Drawable drawable = context.getDrawable(R.drawable.icon_barriers);
        hold.icon.setImageDrawable(drawable);

        // mutate() gives this button's drawable its own state, so the color filter does not tint
        // other views that load the same drawable resource.
        hold.actionButton.getDrawable().mutate().setColorFilter(context.getColor(R.color.blue_actionbar),
                    PorterDuff.Mode.SRC_ATOP);
        // Clears a progress spinner left from an earlier bind and shows the action button in its
        // place.
        if(hold.progressView.getVisibility() == View.VISIBLE) {
            hold.progressView.setVisibility(View.GONE);
            hold.actionButton.setVisibility(View.VISIBLE);
        }
        hold.switchView.setVisibility(View.GONE);
        this.verifyBarrierAccess(context, new ButtonVisibilityCallback(hold, 1));

        // The button is made visible here as well, after verifyBarrierAccess has been handed the
        // callback for this holder.
        hold.actionButton.setVisibility(View.VISIBLE);
        hold.actionButton.setOnClickListener(new ButtonClickListener(this, hold, context, 1));

        hold.description.setText(this.desc);

        // Null, empty and the literal text "null" all count as no recorded change.
        if(this.lastChange != null && !this.lastChange.isEmpty() && !this.lastChange.equals("null")) {
            Date date = null;
            try {
                date = df.parse(this.lastChange);
            } catch (ParseException e) {
                // Fallback for text using a 'T' separator with a two-character suffix: the 'T'
                // becomes a space and the last two characters are dropped before parsing again.
                String correctDevice = this.lastChange.replace('T', ' ');
                correctDevice = correctDevice.substring(0, correctDevice.length() - 2);
                try {
                    date = df.parse(correctDevice);
                } catch (ParseException exception) {
                    exception.printStackTrace();
                }
            }
            // If both parses fail, date stays null and the card shows no_changes. Otherwise the
            // text is abbreviated relative time measured against now, at one-second granularity.
            hold.lastChangeText.setText(date == null ? context.getString(R.string.no_changes) : DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        } else {
            hold.lastChangeText.setText(context.getString(R.string.no_changes));
        }

        hold.statusText.setText("");
        hold.statusText.setVisibility(View.VISIBLE);
        hold.infoView.setVisibility(View.GONE);
        hold.extraView.setVisibility(View.GONE);
        hold.detailView.setVisibility(View.GONE);

        // setPadding takes pixels, so the 35 at the bottom is not scaled for screen density.
        hold.container.setPadding(0, 0, 0, 35);
    }

    /**
     * Any exception in the body, including a failed setTxPower, is printed and wrapped in a
     * FailureDeviceActionException. The only exception is a failed NFC list update, which is
     * printed and does not fail the link.
     */
    @Override
    public void linkDevice(Context context, ConnectingDialogFragment hold, final int origin) throws FailureDeviceActionException {
        try {
            // Validation against the device's room runs before anything is written, so a rejected
            // device leaves the stored origin key untouched.
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, this.roomUid));
            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(this.uid, this.origin, this.bluetoothKey);
            // The progress messages are posted to the main looper so the dialog is updated on the
            // UI thread, whatever thread linkDevice runs on.
            new Handler(Looper.getMainLooper()).post(new LinkProgressMessage(context, hold, 1));

            GPIOrderManager orderManager = GPIOrderManager.getInstance(context);
            orderManager.locate(this, 4);
            new Handler(Looper.getMainLooper()).post(new LinkingStatusRunnable(context, hold, 1));

            // An empty result aborts the link before any kit or configuration change is made.
            ArrayList<Device> devices = deviceManager.linkDevice(this, origin);
            if (devices.isEmpty()) {
                throw new Exception("No devices linked");
            }
            // Reloads this object from the first linked record. The defaults below are assigned
            // after this call, so parse cannot overwrite them.
            parse(devices.get(0).toJSONObject());

            // Detach the device from any kit
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            ContentValues values = new ContentValues();
            values.put("kit_uid", "");
            databaseManager.updateDevices(values, new String[]{this.uid});
            new Handler(Looper.getMainLooper()).post(new StatusMessageTask(context, hold, 0));

            // Default configuration for a freshly linked barrier
            this.extender = 0;
            // Gives 167 when the large antenna is in use and 144 otherwise.
            this.txpower = getTxPowerValue(CalendarUtils.useLargeAntenna() ? Device.AntennaSize.LARGE
                    : Device.AntennaSize.MEDIUM, false);
            this.beacon = Boolean.TRUE;
            this.timer = 1;
            this.accessType = Device.AccessType.ENTRY;
            try {
                // A failed write is rethrown as the link failure.
                orderManager.setTxPower(this, this.extender.intValue() == 1, this.txpower);
            } catch (Exception e) {
                throw new FailureDeviceActionException(e);
            }
            // Persistence is reached only if the transmit power write succeeded, so the stored
            // configuration never claims a power that was not sent.
            deviceManager.updateDevice(this);
            databaseManager.saveDevice(this);

            // Runs only for firmware that passes the supportsNFCListUpdate version check and only
            // while the cards are not yet synchronized.
            if (supportsNFCListUpdate() != DeviceInfo.SupportLevel.NOT_SUPPORTED && !this.synchronizedNFCCards) {
                new Handler(Looper.getMainLooper()).post(new ConfigStatusUpdater(context, hold, 2));
                try {
                    updateNfcList(context);
                } catch (FailureDeviceActionException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }
}
