/*
 * Handles results of the MAC-pinned scan (mode 2) in three steps. It drops ignored addresses,
 * reports devices in OTA mode, and otherwise parses packets and accepts matching ones above the
 * scanner's RSSI limit. Each accepted packet is announced on the Update action with code 1, then
 * with code 2 carrying its bluetooth id and hex data; a weak signal sends code 3. Unlike
 * ScanResultCallback, it adds no rssi or validation extras.
 */
package app.bluetooth.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Objects;

import database.MainApplication;
import app.firmware.DeviceProfile;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import broadcast.BroadcastHelper;

public final class MacScanCallback
        extends ScanCallback {
    public final BroadcastHelper broadcastManager;
    public final BleScanner scanner;

    public MacScanCallback(BleScanner bleScanner, BroadcastHelper broadcastHelper) {
        this.scanner = bleScanner;
        this.broadcastManager = broadcastHelper;
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        BluetoothDevice device = result.getDevice();

        int rssi = result.getRssi();
        byte[] scanRecord = result.getScanRecord().getBytes();

        Objects.toString(result.getDevice());
        result.getScanRecord().toString();

        // The scan address is uppercased to match ignoredAddresses, which stores addresses
        // uppercased.
        if (this.scanner.ignoredAddresses.contains(result.getDevice().getAddress().toUpperCase())) {
            return;
        } else if (DeviceProfile.hasMatchingService(result)) {
            // The OTA branch uses a fixed floor of -75, not scanner.rssiLimit, so a reading of -76
            // sends code 3 and nothing else.
            if (rssi < -75) {
                Intent intent = new Intent("ZalnovelBluetoothScan.Update");
                intent.putExtra("result", 3);
                this.broadcastManager.sendBroadcast(intent);
            } else {
                String bluetoothID = DeviceProfile.getDeviceIdFromScan(result);
                Integer currentVersion = DeviceProfile.getVersionFromScan(result);

                // Code 4 is sent only when both the device id and the version could be read from
                // the result.
                if (bluetoothID != null) {
                    if (currentVersion != null) {
                        Intent intent = new Intent("ZalnovelBluetoothScan.Update");
                        intent.putExtra("result", 4);
                        intent.putExtra("ota_mode", true);
                        intent.putExtra("device_address", result.getDevice().getAddress());
                        intent.putExtra("bluetooth_id", bluetoothID);
                        intent.putExtra("original_type", currentVersion);
                        this.broadcastManager.sendBroadcast(intent);                    }
                }
            }
        } else if (BleOrderSession.isTargetDevice(result)) {
            // parse returns null for a malformed record, and isMatchingPacket rejects null.
            ScanPacket packet = ScanPacket.parse(scanRecord, device.getAddress(), rssi);

            if (BleScanner.isMatchingPacket(this.scanner, packet)) {
                int newRssi = packet.rssi;

                if (newRssi > this.scanner.rssiLimit) {
                    ArrayList foundPackets = this.scanner.foundPackets;
                    foundPackets.add(packet);

                    Intent intent = new Intent("ZalnovelBluetoothScan.Update");
                    intent.putExtra("result", 1);
                    this.broadcastManager.sendBroadcast(intent);

                    // The list was just added to, so this always holds. Every accepted packet is
                    // therefore broadcast with code 2 and the list is cleared, leaving it empty
                    // between results.
                    if (foundPackets.size() >= 1) {
                        MainApplication mainApplication = MainApplication.instance;
                        Intent intent2 = new Intent("ZalnovelBluetoothScan.Update");
                        intent2.putExtra("result", 2);
                        intent2.putExtra("bluetooth_id", packet.getBluetoothId());
                        intent2.putExtra("data", ScanPacket.bytesToHex(packet.data));

                        this.broadcastManager.sendBroadcast(intent2);
                        foundPackets.clear();
                    }
                } else {
                    Intent intent = new Intent("ZalnovelBluetoothScan.Update");
                    intent.putExtra("result", 3);
                    this.broadcastManager.sendBroadcast(intent);
                }
            }
        }
    }
}
