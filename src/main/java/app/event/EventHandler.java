/*
 * deliver takes an event with a handler for its failures; retry takes the event again.
 */
package app.event;

public interface EventHandler<T> {
    void deliver(ImmutableEvent<T> satellite, ErrorHandler satelliteErrorHandler);

    void retry(ImmutableEvent<T> satellite);
}
