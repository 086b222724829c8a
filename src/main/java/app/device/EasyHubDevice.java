/*
 * Defines a hub device kind whose type is EFR32_EASY_INTEGRATION; it refuses grouping, maps
 * antenna sizes to transmit-power values, narrows the action list for superusers and answers a
 * fixed set of capability levels. linkDevice first runs the link steps: it validates, stores the
 * origin key, locates, links, parses the first result and writes kit_uid. It then configures the
 * device by setting extender, transmit power, beacon, timer, access type and remote. It writes the
 * power to the device, and only after that succeeds does it push the device to the device manager
 * and save it locally. Progress steps 2, 1 and 0 are posted to the main looper along the way.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;
import java.util.HashMap;

import app.data.User;
import device.ui.ConnectingDialogFragment;

public class EasyHubDevice extends EasyAccessContactNfcWifiDevice {

    public static final int baseValue = 0;

    public EasyHubDevice() {
        super();

        // Both type and originalType get the same value, so a new instance shows no difference
        // between its current and original type.
        this.type = this.originalType = DeviceType.EFR32_EASY_INTEGRATION;
    }

    /**
     * The base argument is ignored, and the single allowed type is returned for any input.
     */
    @Override
    public final DeviceType[] getAllowedTypes(int base) {
        return new DeviceType[]{DeviceType.EFR32_EASY_INTEGRATION};
    }

    @Override
    public final String getFunction(Context context) {
        return context.getString(R.string.global_device_type_easy_hub);
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_easy_hub);
    }

    /**
     * Grouping is refused with any other device, and checkMakeGroup below likewise answers false
     * whatever the context.
     */
    @Override
    public final boolean isDeviceGroupable(Context context, Device that) {
        return false;
    }

    @Override
    public final boolean checkMakeGroup(Context context) {
        return false;
    }

    /**
     * The switch uses the enum's declaration position. The first three constants map to fixed
     * values and isExtended has no effect on them, while any later constant falls back to the
     * inherited value. For example, a size whose ordinal is 1 returns 0xA7 (167) whether or not
     * isExtended is set.
     */
    @Override
    public final int getTxPowerValue(AntennaSize size, boolean isExtended) {
        switch (size.ordinal()) {
            case 0:
                return 0x79;
            case 1:
                return 0xA7;
            case 2:
                return 0xFF;
            default:
                return super.getTxPowerValue(size, isExtended);
        }
    }

    /**
     * Non-superusers get the inherited action map unchanged. Superusers get a new map with exactly
     * one entry, the turns_on label mapped to 1, so no inherited actions are offered to them.
     */
    @Override
    public final HashMap<String, Integer> getActions(Context context) {

        if (!User.isSuperuser(context))
            return super.getActions(context);

        HashMap<String, Integer> actions = new HashMap<>();

        actions.put(android.support.v4.media.SilentErrorListener.getString(context, R.string.turns_on), 1);

        return actions;
    }

    /**
     * The link argument goes straight to DeviceManager.linkDevice. Configuration follows the link,
     * so the values written below apply to the object that parse has already filled.
     */
    @Override
    public final void linkDevice(Context context, ConnectingDialogFragment callback, int link) throws FailureDeviceActionException {

        try {

            // Validation precedes every write, so a device rejected for its room throws before its
            // origin key is stored.
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, this.roomUid));

            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(this.uid, this.origin, this.bluetoothKey);

            (new Handler(Looper.getMainLooper())).post(new ConfigureStatusRunnable(context, callback, 2));

            GPIOrderManager orderManager = GPIOrderManager.getInstance(context);
            orderManager.locate(this, 3);

            (new Handler(Looper.getMainLooper())).post(new ConfigureStatusRunnable(context, callback, 1));

            // An empty result becomes an exception, and only the first device returned is parsed.
            ArrayList<Device> linked = deviceManager.linkDevice(this, link);

            if (linked.isEmpty())
                throw new Exception("No devices linked");

            this.parse(linked.get(0).toJSONObject());

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);

            ContentValues values = new ContentValues();
            values.put("kit_uid", "");
            databaseManager.updateByKit(values, new String[]{this.uid});

            (new Handler(Looper.getMainLooper())).post(new ConfigureStatusRunnable(context, callback, 0));

            // These fields are set before any write. extender must already be 1 here because the
            // setTxPower call below derives its extended flag from extender == 1.
            this.extender = 1;

            // This uses the LARGE size with isExtended true. The result comes from the switch in
            // getTxPowerValue, so it depends on LARGE's position in AntennaSize.
            this.txpower = this.getTxPowerValue(AntennaSize.LARGE, true);

            this.beacon = false;
            this.timer = 1;
            this.accessType = AccessType.ENTRY;
            this.remote = true;

            // A failed power write triggers a factory reset of the device and then a rethrow,
            // which the outer catch logs and wraps once more. If resetFactory itself throws, that
            // exception reaches the outer catch instead.
            try {
                orderManager.setTxPower(this, (this.extender == 1), this.txpower);
            } catch (Exception e) {
                orderManager.resetFactory(this);
                throw new FailureDeviceActionException(e);
            }

            // The device manager update and local save run only after the power write succeeds, so
            // this method saves nothing when that write fails.
            deviceManager.updateDevice(this);

            databaseManager.saveDevice(this);

        } catch (Exception e) {
            // Every failure, including the wrapped one above and the empty-list case, is logged
            // and rethrown as FailureDeviceActionException.
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }

    /**
     * All capability methods are final, and their levels are mixed: network settings and timer
     * report ADVANCED, local OTA is NOT_SUPPORTED and remote OTA is SUPPORTED.
     */
    @Override
    public final SupportLevel supportsControlAccessDisable() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsGowayLockConfiguration() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLimitedAccessControl() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsPushButton() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsWifiVersion() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemovePermissions() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNotifications() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsCalibration() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsCalibrationAlert() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsIconStatus() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemainingUsesAlert() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsAdvancedSettings() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLostSignalAlert() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsMovementConfiguration() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsAccelerometer() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsTripleStateButton() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsDoubleStateButton() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsEntryExitSetting() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLocalize() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsWidget() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsOTAUpdates() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLocalOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemoteOTAUpdates() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNFCListUpdate() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNetworkSettings() {
        return SupportLevel.ADVANCED;
    }

    /**
     * Unlike the other capability methods, this one returns a plain boolean, and auto-connect is
     * off for this kind.
     */
    @Override
    public final boolean supportsAutoConnect() {
        return false;
    }

    @Override
    public final SupportLevel supportsActivityRecognitionSetting() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsStatusInfo() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsBatteryAlert() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsBatteryRead() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemainingUses() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsAccessLevels() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsBleReset() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsKnockTest() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsFactoryReset() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemote() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsDeviceActivity() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsExtender() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsBrainReset() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsProximityChange() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsTimer() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsButtonType() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsUpdateTime() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsConsumption() {
        return SupportLevel.NOT_SUPPORTED;
    }
}
