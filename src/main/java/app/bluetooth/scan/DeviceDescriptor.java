package app.bluetooth.scan;

/** A device kind as a registration table keeps it: how many there are and the type name. */
public final class DeviceDescriptor {
    public final int count;
    public final String type;

    /**
     * No checks: count may be zero and type null.
     */
    public DeviceDescriptor(int count, String type) {
        this.count = count;
        this.type = type;
    }
}
