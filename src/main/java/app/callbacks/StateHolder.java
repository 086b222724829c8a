/*
 * Wraps a DeviceAccessHolder in a final field that is set once at construction.
 */
package app.callbacks;

public final class StateHolder {

    public final DeviceAccessHolder holder;

    public StateHolder(DeviceAccessHolder state) {
        this.holder = state;
    }
}
