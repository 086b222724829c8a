/*
 * Handles one result of a Bluetooth scan for its DeviceLinker. It unregisters itself on the first
 * broadcast, then either opens BrainConnectionConfigActivity for the linker's current device or
 * tells the scan screen that the device was not found. For the found branch, linker.view must be a
 * BluetoothBaseActivity, and for the not-found branch it must be a ScanDeviceActivity.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.devices.BrainConnectionConfigActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;

public final class BrainConfigScanReceiver extends BroadcastReceiver {
    public final DeviceLinker owner;

    public BrainConfigScanReceiver(DeviceLinker deviceLinker) {
        this.owner = deviceLinker;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        DeviceLinker deviceLinker = this.owner;
        // Unregistering comes before the action check, so a broadcast with any other action also
        // ends this receiver's use without doing anything else.
        deviceLinker.broadcastManager.unregisterReceiver(this);
        if (intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND")) {
            Intent intent2 = new Intent((BluetoothBaseActivity) deviceLinker.view, BrainConnectionConfigActivity.class);
            intent2.putExtra("device", deviceLinker.currentDevice);
            ((BluetoothBaseActivity) deviceLinker.view).startActivityForResult(intent2, 6);
        } else if (intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND")) {
            ((ScanDeviceActivity) deviceLinker.view).showDeviceNotFound();
        }
    }
}
