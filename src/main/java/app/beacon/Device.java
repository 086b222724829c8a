/*
 * Abstract base for the device types whose classes key services in the registry.
 */
package app.beacon;

public abstract class Device {

    public Device() {
        super();
    }

    @Override
    public String toString() {
        throw null;
    }

}
