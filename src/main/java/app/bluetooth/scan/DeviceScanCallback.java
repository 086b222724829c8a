package app.bluetooth.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.sylemex.sentiolibrary.models.Device;

import broadcast.BroadcastHelper;

/**
 * Callback for mode 4: waits for one known device (its uid and address in scanArgs). The first
 * result from it close enough (rssiLimit) is reported as "ZalnovelBluetoothScan.ACTION_DEVICE_FOUND"
 * with the device ("device", its JSON) and its address, and the scan stops.
 */
public final class DeviceScanCallback extends ScanCallback {
    public final BleScanner scanner;
    public final BroadcastHelper broadcastManager;
    public final String[] scanArgs;
    public final Device device;

    public DeviceScanCallback(BleScanner scanner, BroadcastHelper broadcastManager, String[] scanArgs, Device device) {
        this.scanner = scanner;
        this.broadcastManager = broadcastManager;
        this.scanArgs = scanArgs;
        this.device = device;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (!scanner.scanning || result.getDevice() == null) {
            return;
        }
        String address = result.getDevice().getAddress();
        // scanArgs[1] is the expected address; without it any device that passes the rest is
        // taken.
        if (scanArgs.length > 1 && scanArgs[1] != null && !scanArgs[1].equalsIgnoreCase(address)) {
            return;
        }
        // A matching but weak device sends "Update" with result 3 instead, once per weak result,
        // and the scan goes on.
        if (result.getRssi() < scanner.rssiLimit) {
            Intent weak = new Intent("ZalnovelBluetoothScan.Update");
            weak.putExtra("result", 3);
            broadcastManager.sendBroadcast(weak);
            return;
        }
        Intent found = new Intent("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND");
        found.putExtra("device_address", address);
        // Without a Device only the address is reported, with no "device" or "uid" extras.
        if (device != null) {
            found.putExtra("device", device.toJSONObject().toString());
            found.putExtra("uid", device.uid);
        }
        BleScanner.detectedDevices.add(result.getDevice().getAddress());
        scanner.setScanActive(false);
        broadcastManager.sendBroadcast(found);
    }
}
