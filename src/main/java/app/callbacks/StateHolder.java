package app.callbacks;

/**
 * Holds one DeviceAccessHolder reference and adds no behaviour.
 */
public final class StateHolder {

    public final DeviceAccessHolder state;

    public StateHolder(DeviceAccessHolder state) {
        this.state = state;
    }
}
