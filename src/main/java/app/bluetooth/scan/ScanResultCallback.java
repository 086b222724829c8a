/*
 * Handles results of the broad scan (mode 1). Results from ignored addresses are dropped and
 * OTA-mode devices are reported with code 4. Other target devices are parsed, checked with
 * BleScanner.isMatchingPacket and filtered by the scanner's RSSI limit. Each accepted packet sends
 * code 1, then code 2 with the bluetooth id, hex data, RSSI and whether VALIDATION_UUID is
 * advertised; a weak signal sends code 3.
 */
package app.bluetooth.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import database.MainApplication;
import app.firmware.DeviceProfile;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import broadcast.BroadcastHelper;

public final class ScanResultCallback extends ScanCallback {
    public final BroadcastHelper broadcastManager;
    public final BleScanner scanner;

    public ScanResultCallback(BleScanner scanner, BroadcastHelper broadcastManager) {
        this.scanner = scanner;
        this.broadcastManager = broadcastManager;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();

        int rssi = result.getRssi();
        byte[] scanRecord = result.getScanRecord().getBytes();

        Objects.toString(result.getDevice());
        result.getScanRecord().toString();

        // Ignore the device if it is blacklisted
        if (this.scanner.ignoredAddresses.contains(result.getDevice().getAddress().toUpperCase())) {
            return;
        }

        // Else, keep checking if the device contains either the App loader (OTA mode) or match
        // the correct UUID service and size (normal functioning mode)
        if (DeviceProfile.hasMatchingService(result)) {
            // The OTA branch uses a fixed floor of -75, independent of scanner.rssiLimit, and
            // returns after sending code 3.
            if (rssi < -75) {
                Intent intent = new Intent("ZalnovelBluetoothScan.Update");
                intent.putExtra("result", 3);
                broadcastManager.sendBroadcast(intent);
                return;
            }

            String deviceId = DeviceProfile.getDeviceIdFromScan(result);
            Integer version = DeviceProfile.getVersionFromScan(result);

            // Both the id and the version must be readable; otherwise the result is dropped
            // without any broadcast.
            if (deviceId != null && version != null) {
                Intent intent = new Intent("ZalnovelBluetoothScan.Update");
                intent.putExtra("result", 4);
                intent.putExtra("ota_mode", true);
                intent.putExtra("device_address", result.getDevice().getAddress());
                intent.putExtra("bluetooth_id", deviceId);
                intent.putExtra("original_type", version);
                broadcastManager.sendBroadcast(intent);
            }
        } else if (BleOrderSession.isTargetDevice(result)) {
            // A malformed record parses to null, and isMatchingPacket returns false for it, so
            // nothing is sent.
            ScanPacket packet = ScanPacket.parse(scanRecord, device.getAddress(), rssi);

            if (BleScanner.isMatchingPacket(this.scanner, packet)) {
                packet.getBluetoothId();

                // The comparison is strict: with a limit of -75, a packet at -75 sends code 3 and
                // one at -70 is accepted.
                if (packet.rssi > this.scanner.rssiLimit) {
                    ArrayList foundPackets = this.scanner.foundPackets;
                    foundPackets.add(packet);

                    Intent intent = new Intent("ZalnovelBluetoothScan.Update");
                    intent.putExtra("result", 1);
                    broadcastManager.sendBroadcast(intent);

                    // Always true right after the add, so every accepted packet is sent in full
                    // and the list is emptied.
                    if (foundPackets.size() >= 1) {
                        int newRssi = packet.rssi;
                        MainApplication mainApplication = MainApplication.instance;

                        Intent intent2 = new Intent("ZalnovelBluetoothScan.Update");
                        intent2.putExtra("result", 2);
                        intent2.putExtra("bluetooth_id", packet.getBluetoothId());
                        intent2.putExtra("data", ScanPacket.bytesToHex(packet.data));
                        intent2.putExtra("rssi", newRssi);
                        // Computed for every accepted packet, whether or not requireValidation is
                        // set; the string equals VALIDATION_UUID.
                        intent2.putExtra("has_validation_service", packet.serviceUuids.contains(UUID.fromString("00000006-0000-1000-8000-00805f9b34fb")));
                        broadcastManager.sendBroadcast(intent2);

                        foundPackets.clear();
                    }
                } else {
                    Intent intent = new Intent("ZalnovelBluetoothScan.Update");
                    intent.putExtra("result", 3);
                    broadcastManager.sendBroadcast(intent);
                }
            }
        }
    }
}
