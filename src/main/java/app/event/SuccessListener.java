package app.event;

/**
 * Listener handed to EventTransportFactory.newTransport for the transports it creates.
 */
public interface SuccessListener {
}
