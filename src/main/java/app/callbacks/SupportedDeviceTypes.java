/*
 * Shares two constant arrays: four device types grouped as access devices, and one access type,
 * garage.
 */
package app.callbacks;

import com.sylemex.sentiolibrary.models.Device;

public interface SupportedDeviceTypes {

    Device.DeviceType accessDeviceTypes[] = new Device.DeviceType[] {Device.DeviceType.ACCESS_DOOR,
            Device.DeviceType.PLUG_EFR32,
            Device.DeviceType.EFR32_EASY_PARKING,
            Device.DeviceType.EFR32_EASY_PARKING_WIFI};

    Device.AccessType garageDeviceTypes[] = new Device.AccessType[] {Device.AccessType.GARAGE};
}
