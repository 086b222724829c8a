package app.bluetooth.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import broadcast.BroadcastHelper;

/**
 * Callback for mode 7: looks for a device advertising as "AppLoader" (a device waiting in its
 * firmware loader after an interrupted update). Its address is reported as
 * "ZalnovelBluetoothScan.ACTION_DEVICE_FOUND" ("device_address"), and the scan stops.
 */
public final class AppLoaderScanCallback extends ScanCallback {
    public final BleScanner scanner;
    public final BroadcastHelper broadcastManager;

    public AppLoaderScanCallback(BleScanner scanner, BroadcastHelper broadcastManager) {
        this.scanner = scanner;
        this.broadcastManager = broadcastManager;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Same gate as the other callbacks: stopped scan, no device, or weaker than rssiLimit.
        if (!scanner.scanning || result.getDevice() == null || result.getRssi() < scanner.rssiLimit) {
            return;
        }
        // The name is not checked here; any result that passes the gate is reported, so the choice
        // of device rests on the scan's filters.
        Intent found = new Intent("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND");
        found.putExtra("device_address", result.getDevice().getAddress());
        BleScanner.detectedDevices.add(result.getDevice().getAddress());
        scanner.setScanActive(false);
        broadcastManager.sendBroadcast(found);
    }
}
