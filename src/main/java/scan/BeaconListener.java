package scan;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;

import java.util.ArrayList;

/**
 * Told what the beacon scanner (sentiolibrary.bluetooth.BeaconManager) sees and does. Every method
 * has an empty default, so a listener overrides only the events it cares about.
 */
public interface BeaconListener {
    /** A trigger's device was entered (its access action ran or is about to). */
    default void onEnter(Device device, Trigger trigger) {
    }

    /** A trigger's device was left. */
    default void onExit(Device device, Trigger trigger) {
    }

    /**
     * Like every method here, a no-op unless overridden.
     */
    default void onAccessGranted(Device device) {
    }

    default void onActionExecuted(Device device) {
    }

    /**
     * DeviceInfoListener calls this when the loaded accessUsageCount is 0 or less, after the
     * trigger was released.
     */
    default void onNoUsagesRemaining(Device device) {
    }

    default void onAlreadyOutside(Device device) {
    }

    default void onCapacityExceeded(Device device) {
    }

    default void onBarrierRestricted(Device device) {
    }

    default void onReservationRestricted(Device device) {
    }

    /**
     * Takes EasyClockinDevice, not Device, as does onDeviceChanged.
     */
    default void onDeviceStatus(EasyClockinDevice device, String status) {
    }

    default void onDeviceChanged(EasyClockinDevice device) {
    }

    /**
     * eventType is a plain string; this interface defines no set of values.
     */
    default void onDeviceEvent(Device device, String eventType) {
    }

    /** The devices of the current scan (empty when the scan stopped). */
    default void onScanResults(ArrayList<Device> devices) {
    }

    /**
     * Receives the new scanning state, not a toggle.
     */
    default void onScanningChanged(boolean scanning) {
    }

    /** A beacon with this bluetooth id was heard at this signal strength. */
    default void onRssiUpdated(int rssi, String bluetoothId) {
    }

    /** A device of a trigger was heard again while its action is retried. */
    default void onDeviceFound(Device device) {
    }

    /** Setting up a device for background access failed. */
    default void onInitializationFailed() {
    }

    /** A scan result arrived (everoulibrary's scanner). */
    default void onBeaconDetected() {
    }
}
