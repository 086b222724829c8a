package com.sylemex.zalnovel.devices.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Scan results while looking for the device again (DEVICE_FIND, a mode 7 BleScanner): when the
 * device is found ("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND", its "device_address") that address
 * becomes the update's address and the update state is checked over it; when the scan ends without
 * it ("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND", or a "ZalnovelBluetoothScan.Update" error
 * result) the update ends in error.
 */
public final class DeviceScanReceiver extends BroadcastReceiver {
    public final ZalnovelDeviceOTA ota;

    public DeviceScanReceiver(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND".equals(action)) {
            String address = intent.getStringExtra("device_address");
            // Unregistering at once keeps later scan broadcasts from moving the state again.
            ota.broadcastManager.unregisterReceiver(this);
            if (address != null) {
                // The address is stored before the state change, so the status check connects to
                // it.
                ota.deviceAddress = address;
                ota.setState(ZalnovelDeviceOTA.OtaState.CHECKING_UPDATE_STATUS);
            } else {
                ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
            }
        } else if ("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND".equals(action)
                || intent.getIntExtra("result", 0) < 0) {
            ota.broadcastManager.unregisterReceiver(this);
            ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
        }
    }
}
