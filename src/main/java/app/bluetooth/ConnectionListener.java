/*
 * Callbacks for a BeaconDevice connection: connected, order executed, and failure with its
 * exception.
 */
package app.bluetooth;

import com.sylemex.everoulibrary.model.BeaconDevice;

public interface ConnectionListener {

    void deviceConnected(BeaconDevice device);

    void orderExecuted(BeaconDevice device);

    void error(BeaconDevice device, Exception e);
}
