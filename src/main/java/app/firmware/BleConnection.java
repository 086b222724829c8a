/*
 * Base Bluetooth LE connection whose service and characteristic UUIDs come from a DeviceProfile.
 * When service discovery succeeds, it calls the profile's prepareConnection and asks for a
 * 512-byte MTU, and the MTU result sets the connection state. The characteristic getters and
 * isServiceAvailable read the shared gatt under gattLock and return null while there is none.
 */
package app.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.sylemex.everoulibrary.bluetooth.BluetoothServices;
import com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection;

import java.util.UUID;

import broadcast.BroadcastHelper;

public abstract class BleConnection extends ZalnovelBluetoothConnection {
    public String address = null;
    public DeviceProfile profile = null;
    public final Object lock = new Object();
    public FirmwareWriteThread otaThread = null;
    /**
     * This is always true, so FirmwareWriteThread uses write type 2, Android's default write that
     * expects a response, rather than 1.
     */
    public final boolean writeWithResponse = true;

    public BleConnection(Context context, String address, DeviceProfile profile, Handler errorHandler) throws DeviceException, ParametersException, BluetoothNotAvailableException {
        // The same errorHandler fills both Handler parameters of the superclass constructor.
        super(context, address, errorHandler, errorHandler);
        this.address = address;
        this.profile = profile;
        this.discoverOnConnect = true;
        BroadcastHelper.init(context);
    }

    @Override // com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection
    public final BluetoothServices.BluetoothState getVersion() {
        BluetoothServices.BluetoothState version = new BluetoothServices.BluetoothState();
        version.major = 1;
        version.minor = 1;
        version.patch = 0;
        return version;
    }

    @Override // com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection
    public final String getAddress() {
        return this.address;
    }

    @Override // com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection
    public final boolean hasSupportedService() {
        // isServiceAvailable returns null before GATT exists; only TRUE counts here, so null goes
        // on to the fallback service check.
        if (Boolean.TRUE.equals(isServiceAvailable())) {
            return true;
        }
        // Without the profile's service, a device still counts as supported if it offers this
        // fixed fallback service.
        return findService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")) != null;
    }

    @Override // com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection, android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        // Status 0 is BluetoothGatt.GATT_SUCCESS; a failed MTU request sets the state back to
        // SERVICES_DISCOVERED instead of MTU_SET.
        if (status == 0) {
            setState(ZalnovelBluetoothConnection.ConnectionState.MTU_SET);
        } else {
            setState(ZalnovelBluetoothConnection.ConnectionState.SERVICES_DISCOVERED);
        }
    }

    @Override // com.sylemex.everoulibrary.bluetooth.ZalnovelBluetoothConnection, android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == 0) {
            synchronized (gattLock) {
                // gatt is rechecked under gattLock because it can be null here. The state moves to
                // SETTING_MTU and the profile is prepared before the MTU request is sent.
                if (this.gatt != null) {
                    setState(ZalnovelBluetoothConnection.ConnectionState.SETTING_MTU);
                    BluetoothGatt gatt2 = this.gatt;
                    this.profile.prepareConnection();
                    gatt2.requestMtu(512);
                }
            }
        }
    }

    public final BluetoothGattCharacteristic getNotifyCharacteristic() {
        BluetoothGattService service;
        synchronized (gattLock) {
            if (gatt == null) {
                service = null;
            } else {
                service = gatt.getService(this.profile.getServiceUuid());
            }
        }
        // Only the service lookup holds the lock, and the characteristic is read after it is
        // released. Null comes back when there is no gatt, no such service or no such
        // characteristic.
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(this.profile.getNotifyUuid());
    }

    public final BluetoothGattCharacteristic getWriteCharacteristic() {
        BluetoothGattService service;
        synchronized (gattLock) {
            if (gatt == null) {
                service = null;
            } else {
                service = gatt.getService(this.profile.getServiceUuid());
            }
        }
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(this.profile.getWriteUuid());
    }

    /**
     * Returns null when there is no gatt, otherwise TRUE or FALSE depending on whether the
     * profile's service is present.
     */
    public final Boolean isServiceAvailable() {
        synchronized (gattLock) {
            if (gatt == null) {
                return null;
            }
            return gatt.getService(this.profile.getServiceUuid()) != null ? Boolean.TRUE : Boolean.FALSE;
        }
    }
}
