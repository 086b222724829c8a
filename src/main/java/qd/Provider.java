package qd;

/**
 * A source of one value (the injection Provider, javax.inject.Provider, that the event-store
 * suppliers of transport.store implement).
 */
public interface Provider {
    Object get();
}
