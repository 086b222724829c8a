package elterex;

import java.net.URI;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttException;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import org.eclipse.paho.client.mqttv3.internal.NetworkModule;

/**
 * Factory interface for creating custom network modules
 */
public interface MqttNetworkFactory {

    /**
     * Get the set of supported URI schemes
     */
    Set<String> getSupportedSchemes();

    /**
     * Create a network module for the given URI and options
     */
    NetworkModule createNetworkModule(URI uri, MqttConnectOptions options, String clientId) throws MqttException;

    /**
     * Validate that the URI is supported by this factory
     */
    void validateServerUri(URI serverUri) throws IllegalArgumentException;
}
