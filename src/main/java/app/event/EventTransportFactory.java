/*
 * Creates an EventHandler for an endpoint and encoding, given a success listener.
 */
package app.event;

public interface EventTransportFactory {
    EventHandler newTransport(String endpoint, Encoding encoding, SuccessListener onSuccessListener);
}
