package app.location;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Room;

import java.util.Comparator;

/**
 * Mode 0 orders Devices by item position, 2 Devices by name, 3 Devices by kit then name, and any
 * other mode orders Rooms with devices first, then by name.
 */
public final class DeviceComparator implements Comparator {

    public final int mode;

    public DeviceComparator(int mode){
        this.mode = mode;
    }

    /**
     * The casts throw ClassCastException if the list element type does not match the mode.
     */
    @Override
    public final int compare(Object o1, Object o2) {

        int compareResult = 0;

        switch(mode){
            case 0:
                Device device1 = (Device) o1;
                Device device2 = (Device) o2;

                compareResult = Integer.compare(device1.getItemPosition(), device2.getItemPosition());
                break;
            case 2:
                // Devices by their shown name.
                compareResult = String.valueOf(((Device) o1).desc).compareToIgnoreCase(String.valueOf(((Device) o2).desc));
                break;
            case 3: {
                // Devices of one kit next to each other, then by name.
                Device first = (Device) o1;
                Device second = (Device) o2;
                compareResult = String.valueOf(first.kitUid).compareTo(String.valueOf(second.kitUid));
                if (compareResult == 0) {
                    compareResult = String.valueOf(first.desc).compareToIgnoreCase(String.valueOf(second.desc));
                }
                break;
            }
            default:
                Room room1 = (Room) o1;
                Room room2 = (Room) o2;

                // A null devices array or a null room name throws here. Rooms that tie on device
                // presence fall back to case-sensitive name order.
                boolean room1HasDevices = room1.devices.length > 0;
                boolean room2HasDevices = room2.devices.length > 0;

                if (room1HasDevices && !room2HasDevices) {
                    compareResult = -1;
                } else if (!room1HasDevices && room2HasDevices) {
                    compareResult = 1;
                } else {
                    compareResult = room1.name.compareTo(room2.name);
                }

                break;
        }

        return compareResult;
    }
}
