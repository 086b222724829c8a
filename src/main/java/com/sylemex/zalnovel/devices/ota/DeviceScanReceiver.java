package com.sylemex.zalnovel.devices.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Scan results while looking for the device again (DEVICE_FIND): the device's address ("device_address"
 * extra of a "ZalnovelBluetoothScan.Update" with result 4) becomes the update's address, and the update state is
 * checked over it; a finished scan without the device ends in error.
 */
public final class DeviceScanReceiver extends BroadcastReceiver {
    public final ZalnovelDeviceOTA ota;

    public DeviceScanReceiver(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getIntExtra("result", 0) == 4 ? intent.getStringExtra("device_address") : null;
        int result = intent.getIntExtra("result", 0);
        if (address != null) {
            ota.broadcastManager.unregisterReceiver(this);
            ota.deviceAddress = address;
            ota.setState(ZalnovelDeviceOTA.OtaState.CHECKING_UPDATE_STATUS);
        } else if (result < 0) {
            ota.broadcastManager.unregisterReceiver(this);
            ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
        }
    }
}
