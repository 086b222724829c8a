package app.widgets;

import android.graphics.Bitmap;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceGroup;
import com.sylemex.sentiolibrary.models.Room;

import util.ActionType;

import java.util.Comparator;

/**
 * An entry in a mixed list; type decides which model class data holds.
 */
public class ListItem {

    public Object data;
    public int type;
    public Bitmap thumbnail;
    public int count;

    @Override
    public final String toString() {

        // Throws NullPointerException when data is null.
        return "Type: " + type + "\nCount: " + count + "\nObject: " + data.toString();
    }

    /**
     * Provides comparison logic to compare two ListItem objects with one another.
     *
     */
    public final static class ItemComparator implements Comparator {

        @Override
        public final int compare(Object firstItem, Object secondItem) {

            ListItem first = (ListItem) firstItem;
            ListItem second = (ListItem) secondItem;

            // Items of different types: an item of type 4 goes before the other one; other types
            // go in the order of their types.
            if (!ActionType.isEqual(first.type, second.type)) {
                if (first.type != 4) {
                    return second.type == 4 ? 1 : ActionType.compare(first.type, second.type);
                }
                return -1;
            } else if (first.count == 0 && second.count != 0) { // Items without count go after items with count.
                return 1;
            } else if (!(first.count != 0 && second.count == 0)) {

                int type = ActionType.ordinal(first.type);

                // Check if it is a device group.
                if (type == 0) {

                    // Sort device groups by its type.
                    DeviceGroup deviceGroup1 = (DeviceGroup) first.data;
                    DeviceGroup deviceGroup2 = (DeviceGroup) second.data;
                    return ActionType.compare(deviceGroup1.type, deviceGroup2.type);

                // Check if it is a room.
                } else if (type == 1) {

                    // Sort rooms by its name.
                    Room room1 = (Room) first.data;
                    Room room2 = (Room) second.data;
                    // Throws NullPointerException when either room name is null.
                    return room1.name.compareToIgnoreCase(room2.name);

                // Check if it is a device.
                } else if (type == 2) {

                    // Sort devices by its name but devices that are switched off are always last.
                    Device device1 = (Device) first.data;
                    Device device2 = (Device) second.data;

                    // A status above zero counts as switched on.
                    boolean first1 = device1.status > 0;
                    boolean first2 = device2.status > 0;

                    // Check if the first device is on and the second is not.
                    if (!first1 || first2) {

                        // If the first device is not on but the second is, then the second should be first.
                        // If neither is on or both devices are on then order by name.
                        return !first1 && first2 ? 1 : device1.desc.compareTo(device2.desc);

                    } else return -1; // If the first device is on, but the second is not then the first should be first.
                }
            } else return -1; // Items with count go before items without count.

            // Items of any other type are equal.
            return 0;
        }
    }
}
