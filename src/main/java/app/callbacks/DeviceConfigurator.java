/*
 * Sends network settings to a device and pushes one field update through DeviceManager.
 * configureWifi uses a lazily created, process-wide WifiOperationManager and does nothing when the
 * device's Wi-Fi support is not SUPPORTED. configureBleConnection packs the SSID and password into
 * a BLE order, sends it, and blocks the calling thread until a BleFinishedReceiver reports a
 * status, so it must not run on the main thread.
 */
package app.callbacks;

import android.content.Context;
import android.content.IntentFilter;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.WifiOperationManager;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import broadcast.BroadcastHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class DeviceConfigurator {
    public final void configureWifi(final Context context, final Device d, final String ssid, final String password) throws WifiOperationManager.WifiConnectionFailedException, BluetoothManager.BluetoothInitializationException {
        // Devices at any other support level return silently, with no exception to tell the caller
        // that nothing was sent.
        if (d.supportsWifiVersion() == DeviceInfo.SupportLevel.SUPPORTED) {
            // Lazily create the shared manager
            synchronized (WifiOperationManager.lock) {
                if (WifiOperationManager.instance == null) {
                    WifiOperationManager.instance = new WifiOperationManager(context);
                }
            }
            // The lock only guards creation; sending runs outside it and may throw
            // WifiConnectionFailedException to the caller.
            WifiOperationManager.instance.sendWifiCredentials(d, ssid, password);
        }
    }

    public final void configureBleConnection(final Context context, final Device d, final String ssid, final String password) throws FailureDeviceActionException {
        // -1 until the receiver stores a status (999 when the broadcast has no status extra).
        final int[] result = new int[] {
                -1
        };
        final BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);

        try {
            final byte[] emptyBytes = new byte[15];
            Arrays.fill(emptyBytes, (byte) 0x0);

            // Payload: SSID length, SSID, password length, password
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Bytes use the platform default charset, and each length is cast to one byte, so
            // lengths of 128 to 255 read as negative in Java and anything over 255 wraps.
            final byte[] ssidBytes = ssid.getBytes();
            final byte[] ssidLength = new byte[] {
                    (byte) ssidBytes.length
            };

            final byte[] passwordBytes = password.getBytes();
            final byte[] passwordLength = new byte[] {
                    (byte) passwordBytes.length
            };

            stream.write(ssidLength);
            stream.write(ssidBytes);
            stream.write(passwordLength);
            stream.write(passwordBytes);

            // Holds the whole payload, e.g. SSID "home" and password "secret12" give 0x04, h o m
            // e, 0x08, s e c r e t 1 2: 14 bytes.
            final byte[] ssidSize = stream.toByteArray();
            final BleOrderSession bleOrderSession = new BleOrderSession(context);

            bleOrderSession.orderType = 1;
            bleOrderSession.action = 0;
            bleOrderSession.data = new byte[] {
                    (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0
            };
            bleOrderSession.sequence = emptyBytes;
            bleOrderSession.pairingData = ssidSize;

            // The receiver is registered before the order is sent, so a finish broadcast that
            // the order sends at once is not missed.
            broadcastHelper.registerReceiver(new BleFinishedReceiver(broadcastHelper, result), new IntentFilter(bleOrderSession.intentAction));
            d.sendBleOrder(bleOrderSession);

            synchronized (result) {
                // Waits with no timeout while no status is stored; a receiver that never fires
                // blocks this thread forever. Only status 0x1e (30) counts as success.
                while (result[0] == -1)
                    result.wait();

                if (result[0] == 0x1e) {
                    return;
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        // Reached for every status other than success and after any caught exception.
        throw new FailureDeviceActionException("Failed to configure connection");
    }

    public final Device enableRemote(final Context context, final Device d, final String s) throws DeviceManager.EnableRemoteWithoutBrainException, com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException, com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException, LocationManager.RoomNotExistsException {
        final DeviceManager manager = DeviceManager.getInstance(context);
        // Only the eleventh field carries a value and every other field argument is null; the
        // method returns the manager's device, not the d passed in.
        final Device device = manager.updateDeviceFields(
                d.uid,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                s,
                null
        );

        return device;
    }
}
