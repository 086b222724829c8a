/*
 * Orders objects in one of two ways chosen by `kind`. Kind 0 sorts `DeviceGroup`s: groups with at
 * least one device come before empty ones, and ties are ordered by `ActionType.compare` on the
 * group type. Every other kind sorts `Trigger`s in ascending `Device.getItemPosition` of their
 * event's device type.
 */
package app.location;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceGroup;
import com.sylemex.sentiolibrary.models.Trigger;
import util.ActionType;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 0 -> {
                DeviceGroup category1 = (DeviceGroup) o1;
                DeviceGroup category2 = (DeviceGroup) o2;

                // Despite its name, this is true when the group has at least one device. For
                // example, a group with 3 devices sorts before a group with 0.
                boolean empty1 = category1.devices.length > 0;
                boolean empty2 = category2.devices.length > 0;

                if (empty1 && !empty2) {
                    return -1;
                } else if (empty1 == empty2) {
                    return ActionType.compare(category1.type, category2.type);
                } else {
                    return 1;
                }
            }

            default -> {
                return Integer.compare(Device.getItemPosition(((Trigger) o1).deviceEvent.deviceType), Device.getItemPosition(((Trigger) o2).deviceEvent.deviceType));
            }
        }
    }
}
