/*
 * Describes one garage-door device kind by fixing its type, icon, display strings and capability
 * levels, and by running its link sequence. linkDevice works in a fixed order: it validates
 * against the device's room, stores the origin and Bluetooth key, locates the device, links it
 * through the device manager, parses the first linked result, writes kit_uid for this uid and
 * caches the object. Two progress runnables are queued on the main looper between those steps. Any
 * failure along the way reaches the caller as FailureDeviceActionException.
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
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

import java.util.ArrayList;

import device.ui.ConnectingDialogFragment;

public class EasyAccessDevice extends GarageDoorDevice {

    public static final int baseValue = 0;

    /**
     * The type is assigned after super(), so EASY_ACCESS replaces whatever the superclass
     * constructor may have set.
     */
    public EasyAccessDevice() {
        super();
        this.type = DeviceType.EASY_ACCESS;
    }

    /**
     * The base argument is ignored, and every input yields the single allowed type EASY_ACCESS.
     */
    @Override
    public final DeviceType[] getAllowedTypes(int base) {
        return new DeviceType[]{DeviceType.EASY_ACCESS};
    }

    /**
     * The blocking calls run on the calling thread. The progress messages are only queued to the
     * main looper, so they may show after later steps have already started. The link argument goes
     * straight to DeviceManager.linkDevice.
     */
    @Override
    public final void linkDevice(Context context, ConnectingDialogFragment callback, int link) throws FailureDeviceActionException {

        try {

            // Validation comes first, so a device rejected for its room throws before
            // updateOriginKey or any other write happens.
            DeviceLinkManager.getInstance(context).validateDevice(this, Room.getByUid(context, this.roomUid));

            DeviceManager deviceManager = DeviceManager.getInstance(context);
            deviceManager.updateOriginKey(this.uid, this.origin, this.bluetoothKey);

            (new Handler(Looper.getMainLooper())).post(new LinkStatusRunnable(context, callback, 3));

            GPIOrderManager orderManager = GPIOrderManager.getInstance(context);
            orderManager.locate(this, 4);

            (new Handler(Looper.getMainLooper())).post(new ConfigureStatusRunnable(context, callback, 1));

            // An empty list becomes an exception so that index 0 is never read from an empty list.
            // Any entries after the first are ignored.
            ArrayList<Device> linked = deviceManager.linkDevice(this, link);

            if (linked.isEmpty())
                throw new Exception("No devices linked");

            // The JSON form of the first linked device is fed to parse before the database update
            // and cache that follow, so both run against the parsed state.
            this.parse(linked.get(0).toJSONObject());

            DatabaseManager databaseManager = DatabaseManager.getInstance(context);

            ContentValues values = new ContentValues();
            values.put("kit_uid", "");
            // The kit_uid value is written for rows matched by this device's uid. It runs after
            // parse, so it uses whatever uid parse left on this object.
            databaseManager.updateByKit(values, new String[]{this.uid});

            this.cache(context);

        } catch (Exception e) {
            // Every failure, including the empty-list case above, is logged and rethrown wrapped,
            // so callers handle a single exception type.
            e.printStackTrace();
            throw new FailureDeviceActionException(e);
        }
    }

    @Override
    public final int getDeviceIcon() {
        return R.drawable.ico2_easy_access4;
    }

    @Override
    public final String getFunction(Context context) {
        return context.getString(R.string.global_device_type_easy_access_legacy);
    }

    @Override
    public final String getDeviceName(Context context) {
        return context.getString(R.string.global_device_type_easy_access_legacy);
    }

    /**
     * Each capability method is final, so subclasses cannot change these answers. Remote,
     * proximity change and timer report ADVANCED rather than SUPPORTED.
     */
    @Override
    public final SupportLevel supportsWifiVersion() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLocalOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsNetworkSettings() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsActivityRecognitionSetting() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsStatusInfo() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemainingUses() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsAccessLevels() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsWidget() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsLocalize() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemoteOTAUpdates() {
        return SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final SupportLevel supportsFactoryReset() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsAdvancedSettings() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemovePermissions() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsRemote() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsDeviceActivity() {
        return SupportLevel.SUPPORTED;
    }

    @Override
    public final SupportLevel supportsProximityChange() {
        return SupportLevel.ADVANCED;
    }

    @Override
    public final SupportLevel supportsTimer() {
        return SupportLevel.ADVANCED;
    }
}
