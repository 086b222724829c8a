/*
 * Holds a reference back to a TriggerEventState, which creates it in its own constructor.
 */
package app.triggers;

public final class TriggerEventHolder {
    public final TriggerEventState state;

    public TriggerEventHolder(TriggerEventState state) {
        this.state = state;
    }
}
