package app.event;

/**
 * An event to send: an optional code, the payload and its priority.
 */
public abstract class Event<T> {
    /**
     * May return null, since the code is optional.
     */
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();
}
