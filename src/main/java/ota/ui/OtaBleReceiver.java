/*
 * Broadcast receiver that acts when a BLE operation finishes or service discovery fails. It then
 * stops listening and asks the BLE service to discover services again for pendingBleOrderUid.
 */
package ota.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;

public final class OtaBleReceiver extends BroadcastReceiver {
    public final ZalnovelDeviceOTA ota;

    public OtaBleReceiver(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (intent.getStringExtra("action")) {
            case "com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED":
            case "BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERY_ERROR":
                // Unregistered before the retry, so later broadcasts do not start more
                // discoveries.
                ota.broadcastManager.unregisterReceiver(this);

                ota.getmBluetoothLeService().discoverServices(ota.pendingBleOrderUid);
                break;
        }
    }
}
