package app.protect;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.protect.ProtectDevicesActivity;

import java.util.ArrayList;

/**
 * Presenter of the protected-devices screen: the screen, the protect calls and the device list,
 * which starts empty.
 */
public final class DeviceAccessState {

    public final ProtectDevicesActivity activity;
    public final LocationApi store;
    public final ArrayList<Device> devices;

    public DeviceAccessState(ProtectDevicesActivity activity) {
        this.devices = new ArrayList<>();
        this.activity = activity;
        this.store = new LocationApi();
    }
}
