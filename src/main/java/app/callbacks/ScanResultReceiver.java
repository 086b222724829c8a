/*
 * Waits for the result of a Bluetooth scan on behalf of a `DeviceLinker`. On its first broadcast
 * it unregisters itself, so it reacts only once. A found device closes the linker's screen with
 * `RESULT_OK`; a not-found result shows the not-found message instead. Any other action is ignored
 * after unregistering.
 */
package app.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;

public final class ScanResultReceiver extends BroadcastReceiver {
    public final DeviceLinker host;

    public ScanResultReceiver(DeviceLinker host) {
        this.host = host;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DeviceLinker linker = this.host;
        linker.broadcastManager.unregisterReceiver(this);
        if (intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND")) {
            ((BluetoothBaseActivity) linker.view).setResult(Activity.RESULT_OK);
            ((BluetoothBaseActivity) linker.view).finish();
        } else if (intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND")) {
            ((ScanDeviceActivity) linker.view).showDeviceNotFound();
        }
    }
}
