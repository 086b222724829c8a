/*
 * Callbacks for when a connection is made and when it ends.
 */
package app.firmware;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
