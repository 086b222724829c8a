package app.protect;

import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;

/**
 * Holds the profile editor, a store and the device list, which starts empty.
 */
public final class DeviceAccessState {

    public final ProfileEditor activity;
    public final ReservationLocationHost store;
    public final ArrayList<Device> devices;

    public DeviceAccessState(ProfileEditor activity) {
        this.devices = new ArrayList<>();
        this.activity = activity;
        this.store = new ReservationLocationHost();
    }
}
