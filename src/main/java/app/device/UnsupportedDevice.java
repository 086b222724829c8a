/*
 * Stands for a device whose type is not recognised. It clears both type fields, returns null
 * labels and a zero icon, reports itself invalid, and answers NOT_SUPPORTED to every feature query
 * it defines. Callers that gate a screen or an action on these answers will therefore offer
 * nothing for such a device.
 */
package app.device;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

/**
 * Undefined device
 */
public class UnsupportedDevice extends Device
{
    /**
     * Both type fields are null for this class, so any code reading them must handle null.
     */
    public UnsupportedDevice()
    {
        originalType = null;
        type = null;
    }

    @Override
    public String getDeviceName(Context context)
    {
        // The name is null, so code that displays it must handle null.
        return null;
    }

    @Override
    public int getDeviceIcon()
    {
        // 0 is not a valid Android resource id, so this result must not be loaded as a drawable.
        return 0;
    }

    @Override
    public int getDeviceIconStatus(int status)
    {
        // The status is ignored, and the same 0 is returned as by getDeviceIcon.
        return 0;
    }

    @Override
    public String getFunction(Context context)
    {
        // The function label is null, like the device name.
        return null;
    }



    public boolean isValidDevice()
    {
        // This is always false, which is the one answer that sets this class apart from a valid
        // device.
        return false;
    }

    /*
        SUPPORT METHODS
     */

    @Override
    public DeviceInfo.SupportLevel supportsAccelerometer() {
        // Every feature query from here down returns NOT_SUPPORTED, whatever the device state.
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemoteOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsKnockTest() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAccessLevels() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsAdvancedSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsPushButton() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsFactoryReset() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDoubleStateButton() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTripleStateButton() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsTimer() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDisableTimer() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsButtonType() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    public DeviceInfo.SupportLevel supportsBeacon() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    public DeviceInfo.SupportLevel supportsToggleableBeacon() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsMovementConfiguration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsActivityRecognitionSetting() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBleReset() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUses() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsConsumption() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsCalibrationAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemainingUsesAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLostSignalAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryAlert() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsEntryExitSetting() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsControlAccessDisable() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsProximityChange() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsDeviceActivity() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBatteryRead() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsExtender() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsIconStatus() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    /**
     * The reset, update and permission queries in this part also refuse, so no maintenance action
     * is offered.
     */
    @Override
    public DeviceInfo.SupportLevel supportsBrainReset() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsUpdateTime() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemovePermissions() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsGowayLockConfiguration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNFCListUpdate()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsCalibration() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalize() {
        // This is the last feature query. A query that this class does not override keeps the base
        // class answer.
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }
}
