/*
 * Handles the one broadcast that ends a Bluetooth scan for a DeviceLinker. A found result opens
 * ZalnovelSensibilityConfigurationActivity with the owner's currentDevice as "device_info", then
 * closes the scanning activity with RESULT_OK. A not-found result asks the owner's view, cast to
 * ScanDeviceActivity, to show its not-found state.
 */
package app.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.devices.ZalnovelSensibilityConfigurationActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;

public final class BluetoothScanReceiver extends BroadcastReceiver {

    public final DeviceLinker owner;

    public BluetoothScanReceiver(final DeviceLinker owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final DeviceLinker owner = this.owner;
        // Unregistering comes before the action check, so each registration handles exactly one
        // broadcast, even one whose action matches neither branch.
        owner.broadcastManager.unregisterReceiver((BroadcastReceiver)this);
        if (intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND")) {
            final Intent intent2 = new Intent((BluetoothBaseActivity)owner.view, ZalnovelSensibilityConfigurationActivity.class);
            intent2.putExtra("device_info", owner.currentDevice);
            // 268435456 is the value of Intent.FLAG_ACTIVITY_NEW_TASK.
            intent2.setFlags(268435456);
            ((BluetoothBaseActivity)owner.view).startActivity(intent2);
            ((BluetoothBaseActivity)owner.view).setResult(Activity.RESULT_OK);
            ((BluetoothBaseActivity)owner.view).finish();
        }
        else if (intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND")) {
            ((ScanDeviceActivity)owner.view).showDeviceNotFound();
        }
    }
}
