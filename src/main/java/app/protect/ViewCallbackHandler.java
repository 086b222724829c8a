package app.protect;

/**
 * Handler of a settings screen's switches: it keeps the object that owns the screen's state (the
 * ProtectConfigState of the protect configuration) so the listeners can send the changed field.
 */
public final class ViewCallbackHandler {

    /**
     * Typed Object, so listeners must cast it to the owner's real type.
     */
    public final Object owner;

    public ViewCallbackHandler(Object owner) {
        this.owner = owner;
    }
}
