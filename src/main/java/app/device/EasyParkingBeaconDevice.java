/*
 * Describes a parking beacon that extends the garage door device. It fixes its type, reports a
 * feature table that is mostly unsupported, and draws a device card with only the beacon section
 * visible. It maps antenna size to a transmit power and uses that value while linking. Linking
 * runs the parent link first, then sets the beacon defaults, writes the power to the device and
 * pushes the changed fields to the API. Validation is only a factory reset.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;
import device.ui.DeviceCardViewHolder;

import java.util.HashMap;

public class EasyParkingBeaconDevice extends GarageDoorEfr32Device {

    // Construction
    public EasyParkingBeaconDevice() {
        // Both the original and the current type are the beacon type, whereas the safe cooking
        // movement device sets them to different values.
        originalType = Device.DeviceType.EFR32_EASY_BEACON;
        type = Device.DeviceType.EFR32_EASY_BEACON;
    }

    // Static
    public final HashMap<String,Integer> getEvents(Context context) {
        // Callers must not ask this device for events or actions, because both getters throw
        // UnsupportedOperationException instead of returning an empty map.
        throw new UnsupportedOperationException("Device has not events");
    }
    public final HashMap<String,Integer> getActions(Context context) {
        throw new UnsupportedOperationException("Device has not actions");
    }

    /**
     * The name and the function return the same string resource.
     */
    public final String getDeviceName(Context context) {
        return context.getString(R.string.easy_parking_beacon);
    }
    public final String getFunction(Context context) {
        return context.getString(R.string.easy_parking_beacon);
    }
    public final int getDeviceIcon() { return R.drawable.icon_beacon; }

    public final boolean checkMakeGroup(Context context)
        { return false; }
    /**
     * Returns null, not an empty array, so anyone reading the allowed button types must handle
     * null; the default button type is UNKNOWN to match.
     */
    public final Device.ButtonType[] getAllowedButtonTypes()
        { return null; }
    public final Device.ButtonType getDefaultButtonType() { return Device.ButtonType.UNKNOWN; }
    public final boolean supportsAutoConnect()
        { return false; }

    // Supported
    public final DeviceInfo.SupportLevel supportsAccessLevels() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsNotifications() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsRemote() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsPushButton() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsBatteryRead() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsBatteryAlert() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsLostSignalAlert() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsAdvancedSettings() { return DeviceInfo.SupportLevel.SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsOTAUpdates() { return DeviceInfo.SupportLevel.SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsFactoryReset() { return DeviceInfo.SupportLevel.SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsConsumption() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsLocalize() { return DeviceInfo.SupportLevel.SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsWidget() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsActivityRecognitionSetting() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsProximityChange() { return DeviceInfo.SupportLevel.ADVANCED; }
    public final DeviceInfo.SupportLevel supportsControlAccessDisable() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsDeviceActivity() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsCalibration() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsCalibrationAlert() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsUpdateTime() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsIconStatus() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsRemovePermissions() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsTimer() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsDoubleStateButton() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsKnockTest() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsEntryExitSetting() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsTripleStateButton() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsBleReset() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsBrainReset() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsButtonType() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsMovementConfiguration() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsRemainingUses() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsRemainingUsesAlert() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsNFCListUpdate() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsGowayLockConfiguration() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsExtender() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }
    public final DeviceInfo.SupportLevel supportsAccelerometer() { return DeviceInfo.SupportLevel.NOT_SUPPORTED; }

    // Convert
    public final Device.DeviceType[] getAllowedTypes(int category) {
        // Categories 0, 2, 3 and 4 allow no conversion and return an empty array. Any other
        // category, for example 1 or 5, allows only the beacon type itself.
        switch (category) {
            case 0:
            case 2:
            case 3:
            case 4:
                return new Device.DeviceType[] {};
        }
        return new Device.DeviceType[] { Device.DeviceType.EFR32_EASY_BEACON };
    }
    public final boolean isDeviceGroupable(Context context, Device slave)
        { return false; }

    // UI
    public final void buildUI(Context context, RecyclerView.ViewHolder holder2) {
        // The holder must be a DeviceCardViewHolder, or the cast throws ClassCastException.
        DeviceCardViewHolder holder = (DeviceCardViewHolder)holder2;

        // Only the description is filled in; the status, signal, battery and extender indicators
        // are hidden because the beacon reports none of them.
        holder.description.setText(desc);
        holder.statusView.setVisibility(View.GONE);
        holder.signalView.setVisibility(View.GONE);
        holder.batteryView.setVisibility(View.GONE);
        holder.extenderView.setVisibility(View.GONE);

        Drawable icon = context.getDrawable(getDeviceIcon());
        holder.icon.setImageDrawable(icon);
        // setPadding takes pixels, so the bottom gap of 35 does not scale with screen density.
        holder.root.setPadding(0, 0, 0, 35);

        // Of the three bottom sections, only the beacon view is shown, so the card has no buttons
        // or actions.
        holder.buttonsView.setVisibility(View.GONE);
        holder.beaconView.setVisibility(View.VISIBLE);
        holder.actionsView.setVisibility(View.GONE);
    }

    // Labels
    public final int getDeviceIconStatus(int status) { return R.drawable.icon_beacon; }
    public final String getDeviceStatus(Context context)
        { return null; }

    // Settings
    public final int getTxPowerValue(Device.AntennaSize antennaSize, boolean proximity) {
        // Switches on the enum ordinal, so the mapping depends on the declaration order of
        // AntennaSize. Ordinals 0, 1 and 2 give 27, 50 and 90, and the proximity flag is ignored
        // for them. Any later ordinal falls through to the parent's value.
        switch (antennaSize.ordinal()) {
            case 0:
                return 27;
            case 1:
                return 50;
            case 2:
                return 90;
            default:
                return super.getTxPowerValue(antennaSize, proximity);
        }
    }

    // Input
    public final void linkDevice(final Context context, final ConnectingDialogFragment dialog, int masterId) throws FailureDeviceActionException
    {
        // The parent link completes, or throws, before anything here changes. The message is
        // posted to the main looper so the dialog is updated on the UI thread, and this method
        // goes on without waiting for it.
        super.linkDevice(context, dialog, masterId);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public final void run() {
                String text = context.getString(R.string.configuring_contact_mode);
                dialog.updateMessage(text);
            }
        });

        // Link defaults for a beacon: exit access, no extender and the beacon flag on.
        accessType = Device.AccessType.EXIT;
        extender = 0;
        // Uses the large antenna value when that setting is enabled and the medium one otherwise,
        // so the power comes from whichever of the first three ordinals those sizes occupy.
        txpower = getTxPowerValue(CalendarUtils.isLargeAntennaEnabled() ? Device.AntennaSize.LARGE : Device.AntennaSize.MEDIUM, false);
        beacon = true;

        // extender was just set to 0, so the extender argument is always false here. The power is
        // written to the device before the four field names are sent to the API.
        setTxPower(context, extender != 0, txpower, false);
        apiUpdate(context, "tx_power", "extender", "beacon", "access_type");
    }
    /**
     * Ignores the message, reports a factory reset, performs the reset and adds one to timeout[0],
     * so 10 becomes 11. It returns true unless resetFactory throws, and timeout must have at least
     * one element.
     */
    public final boolean validate(Context context, ContentValues message, int[] timeout) throws FailureDeviceActionException {
        sendDialogUpdate(context, "Reset factory");
        resetFactory(context);

        timeout[0]++;
        return true;
    }
}
