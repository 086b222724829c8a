package app.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

import java.util.List;
import java.util.UUID;

/**
 * Bluetooth operations on devices, each addressed by its MAC address.
 */
public interface BluetoothApi {
    boolean isBluetoothEnabled();

    /** Reusable connection for actionUid, no reconnection. */
    boolean connect(Context context, String macAddress, String actionUid);

    /** Connection for actionUid with up to 10 reconnections. */
    boolean connect(Context context, String macAddress, String actionUid, boolean reusable);

    /** One connection attempt for actionUid, no reconnection. */
    boolean connectDirect(Context context, String macAddress, String actionUid);

    /** Connection with reconnections that gives up after timeoutMs milliseconds. */
    boolean connectWithTimeout(Context context, String macAddress, String actionUid, long timeoutMs, boolean reusable);

    boolean disconnect(String actionUid);

    boolean connectWithReconnect(Context context, String macAddress, String actionUid, boolean setupMode);

    /**
     * Like connect, with an explicit retry count and connect and read timeouts in milliseconds.
     */
    boolean connectToAddress(Context context, String macAddress, String actionUid, boolean reusable, int retryCount, long minReconnectionTime, long connectTimeout);

    /**
     * Schedules a connection attempt that starts delayMs milliseconds from now.
     */
    boolean scheduleConnect(Context context, String macAddress, String actionUid, long delayMs, boolean setupMode);

    /** Starts service discovery on the connection of actionUid. */
    boolean discoverServices(String actionUid);

    /** Asks the connection of actionUid for a larger MTU. */
    boolean requestMtu(String actionUid);

    /**
     * More than one connection can exist for a single address, so a list is returned.
     */
    List<ZalnovelBluetoothConnection> getConnections(String macAddress);

    BluetoothGattService getService(String actionUid, UUID uuid);

    void writeCharacteristic(String actionUid, BluetoothGattCharacteristic characteristic);

    void readCharacteristic(String actionUid, BluetoothGattCharacteristic characteristic);

    void enableNotifications(String actionUid, BluetoothGattCharacteristic characteristic);

    /** The packet is fully written: the connection is free again. */
    void completeWrite(String actionUid);
}
