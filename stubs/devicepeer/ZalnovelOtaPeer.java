// Stand-in for the firmware-update (OTA) side of a Zalnovel Bluetooth LE device: devices are not
// rebuilt here, so this small peer plays the device's boot loader as the app's ota.ble code speaks
// to it (wired to Robolectric's Bluetooth shadows by a test, as ZalnovelBlePeer is).
//
// Protocol, as OtaProfile, OtaBluetoothConnection and FirmwareWriteThread use it: service
// 1d14d6ee-..., one-byte commands written to the control characteristic f7bf3564-... (0x00 start
// of an image, 0x03 end of it, 0x04 close the link and reboot), the image's blocks written to the
// data characteristic 984227f3-... between start and end, each write acknowledged.
// The device takes an apploader image and then an application image: after the first it reboots
// into its boot loader again, after the second into the new application (no OTA service then).
// In its application it reboots into the boot loader on the REBOOT order (action 41) with data 4.
package devicepeer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ZalnovelOtaPeer {
    public static final UUID SERVICE_UUID = UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0");
    public static final UUID CONTROL_UUID = UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0326063");
    public static final UUID DATA_UUID = UUID.fromString("984227f3-34fc-4045-a5d0-2c581f81a153");
    /** The status of a link the device itself closed (remote user terminated). */
    public static final int STATUS_CLOSED_BY_DEVICE = 0x13;

    /** Whether the device runs its boot loader (offers the OTA service) instead of its application. */
    public boolean otaMode;
    /** The images the device took, in order (each from a start to an end command). */
    public final List<byte[]> images = new ArrayList<>();
    private ByteArrayOutputStream upload;

    public ZalnovelOtaPeer(boolean otaMode) {
        this.otaMode = otaMode;
    }

    /** The boot loader's GATT service, for a shadow BluetoothGatt to offer. */
    public BluetoothGattService buildService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CONTROL_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /** The application's answer to an order: the REBOOT order with data 4 reboots into the boot loader. */
    public ZalnovelBlePeer.Responder rebootsIntoBootLoader(ZalnovelBlePeer.Responder application) {
        return order -> {
            if (order.action == 41 && order.data[3] == 4) {
                otaMode = true;
            }
            return application.answer(order);
        };
    }

    /** Takes one write of the app on the OTA service; true when the device then closes the link. */
    public synchronized boolean onWrite(UUID characteristic, byte[] value) {
        if (DATA_UUID.equals(characteristic)) {
            if (upload != null) {
                upload.write(value, 0, value.length);
            }
            return false;
        }
        switch (value[0]) {
            case 0x00:
                upload = new ByteArrayOutputStream();
                return false;
            case 0x03:
                if (upload != null) {
                    images.add(upload.toByteArray());
                }
                upload = null;
                return false;
            case 0x04:
                otaMode = images.size() % 2 == 1;
                return true;
            default:
                return false;
        }
    }

    /** Answers a write the app made: the write succeeds; after command 0x04 the device closes the link. */
    public void handleWrite(BluetoothGattCallback callback, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        boolean closes = onWrite(characteristic.getUuid(), characteristic.getValue());
        callback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
        if (closes) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onConnectionStateChange(gatt, STATUS_CLOSED_BY_DEVICE, BluetoothProfile.STATE_DISCONNECTED));
        }
    }
}
