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

    boolean connect(Context context, String macAddress, String password);

    boolean disconnect(String macAddress);

    boolean connectWithReconnect(Context context, String macAddress, String password, boolean setupMode);

    /**
     * Like connect, with an explicit retry count and connect and read timeouts in milliseconds.
     */
    boolean connectWithTimeouts(Context context, String macAddress, String password, boolean setupMode, int retryCount, long connectTimeout, long readTimeout);

    /**
     * Schedules a connection attempt that starts delayMs milliseconds from now.
     */
    boolean scheduleConnect(Context context, String macAddress, String password, long delayMs, boolean setupMode);

    boolean isConnected(String macAddress);

    boolean isDeviceBonded(String macAddress);

    /**
     * More than one connection can exist for a single address, so a list is returned.
     */
    List<ZalnovelBluetoothConnection> getConnections(String macAddress);

    BluetoothGattService getService(String macAddress, UUID uuid);

    void onCharacteristicRead(String macAddress, BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(String macAddress, BluetoothGattCharacteristic characteristic);
}
