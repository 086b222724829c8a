package scan;

import com.sylemex.sentiolibrary.models.Trigger;

import java.util.ArrayList;

/**
 * Triggers whose device connection is under way; BeaconManager connects a trigger only when it is
 * not already here, and the connection's end takes it out again.
 */
public final class ScanRegistry {
    public static final ArrayList<Trigger> pendingTriggers = new ArrayList<>();

    private ScanRegistry() {
    }

    public static void release(Trigger trigger) {
        // ArrayList is not thread-safe, so every read or change of this list must hold its
        // monitor, as here.
        synchronized (pendingTriggers) {
            pendingTriggers.remove(trigger);
        }
    }
}
