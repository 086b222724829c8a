package app.sorting;

import com.sylemex.sentiolibrary.models.Trigger;

import java.util.Comparator;

/**
 * Order of the triggers of a list. Kind 2 (the device triggers of the trigger list) groups them by
 * the device whose event starts them, then by name.
 */
public final class TriggerDeviceNameComparator implements Comparator<Trigger> {

    public final int kind;

    public TriggerDeviceNameComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Trigger first, Trigger second) {
        // A trigger without a device event counts as having no device and sorts before all others.
        String firstDevice = first.deviceEvent != null ? first.deviceEvent.deviceUid : null;
        String secondDevice = second.deviceEvent != null ? second.deviceEvent.deviceUid : null;
        int byDevice = compareText(firstDevice, secondDevice);
        return byDevice != 0 ? byDevice : compareText(first.name, second.name);
    }

    /**
     * Null sorts first, and two nulls are equal. Case is ignored, so "abc" and "ABC" tie.
     */
    static int compareText(String first, String second) {
        if (first == null)
            return second == null ? 0 : -1;
        if (second == null)
            return 1;
        return first.compareToIgnoreCase(second);
    }
}
