package qd;

/**
 * A source of one value (the shrunk form of the injection Provider the event-store suppliers of
 * transport.store implement).
 */
public interface d_2 {
    /**
     * Returns Object; callers cast to the type they expect.
     */
    Object get();
}
