package app.bluetooth.scan;

/** Maps a combined value to a position, given the current offset (see BluetoothHelpers.combineWithOffset). */
public interface OffsetResolver {
    /**
     * The result depends on the offset passed at the time of the call, so the same value may
     * resolve differently later.
     */
    int resolve(int value, int currentOffset);
}
