package scan;

import api.ResultHandler;

import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;

/**
 * Continues a trigger once the device info (with its remaining access usages) is loaded: with
 * usages left the device is connected, otherwise the listeners hear that none remain. A failed load
 * frees the trigger for the next detection.
 */
public final class DeviceInfoListener extends ResultHandler<Object> {
    public final BeaconManager manager;
    public final Trigger trigger;
    public final Device sourceDevice;
    public final Device target;

    public DeviceInfoListener(BeaconManager manager, Trigger trigger, Device sourceDevice, Device target) {
        this.manager = manager;
        this.trigger = trigger;
        this.sourceDevice = sourceDevice;
        this.target = target;
    }

    @Override
    public void onSuccess(Object result) {
        // A result that isn't a Device falls back to target, so target's own count decides.
        Device loaded = result instanceof Device ? (Device) result : target;
        // A null count is treated like usages left; zero or negative stops here.
        if (loaded.accessUsageCount == null || loaded.accessUsageCount > 0) {
            manager.connectDevice(trigger, target);
            return;
        }
        // Released before listeners are told, so the trigger is already free when they run.
        ScanRegistry.release(trigger);
        for (BeaconListener listener : manager.listeners) {
            listener.onNoUsagesRemaining(target);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Any failed load releases the trigger without notifying listeners.
        ScanRegistry.release(trigger);
    }

    @Override
    public void onException(Object error) {
        ScanRegistry.release(trigger);
    }
}
