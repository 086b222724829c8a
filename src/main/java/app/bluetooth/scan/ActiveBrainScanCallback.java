package app.bluetooth.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;

import broadcast.BroadcastHelper;

/**
 * Callback for mode 6: looks for an active brain of the current location (the scan filters hold the
 * brains' addresses). The first brain heard close enough is reported as
 * "ZalnovelBluetoothScan.ACTION_DEVICE_FOUND" with the brain ("device", its JSON), and the scan stops.
 */
public final class ActiveBrainScanCallback extends ScanCallback {
    public final BleScanner scanner;
    public final BroadcastHelper broadcastManager;

    public ActiveBrainScanCallback(BleScanner scanner, BroadcastHelper broadcastManager) {
        this.scanner = scanner;
        this.broadcastManager = broadcastManager;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Ignores results after the scan was stopped, results without a device, and signals weaker
        // than rssiLimit (dBm, so a higher value is closer).
        if (!scanner.scanning || result.getDevice() == null || result.getRssi() < scanner.rssiLimit) {
            return;
        }
        String address = result.getDevice().getAddress();
        Context context = scanner.context;
        // The brain list of the current location is reread on every result.
        for (Object candidate : Location.getLocation(context).getDevicesByType(context, Device.DeviceType.ACTIVE_BRAIN)) {
            Device brain = (Device) candidate;
            // Compared ignoring case, so "aa:bb" matches "AA:BB".
            if (address.equalsIgnoreCase(brain.getAddress())) {
                Intent found = new Intent("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND");
                found.putExtra("device", brain.toJSONObject().toString());
                found.putExtra("device_address", address);
                BleScanner.detectedDevices.add(result.getDevice().getAddress());
        // The scan is turned off before the broadcast is sent.
        scanner.setScanActive(false);
                broadcastManager.sendBroadcast(found);
                // Only the first matching brain is reported.
                return;
            }
        }
    }
}
