/*
 * Waits for one broadcast saying whether a Bluetooth scan found a device. It then either hands the
 * device back as the scan screen's result or tells that screen nothing was found.
 */
package app.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;

/**
 * This receiver unregisters itself on the first reply it gets, which can be
 * "ZalnovelBluetoothScan.ACTION_DEVICE_FOUND" or "ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND"
 */
public final class DeviceScanReceiver extends BroadcastReceiver
{
    final public DeviceLinker host;
    /**
     * The intent that started the scan; its extras are copied into the returned result so the
     * caller gets back what it sent, plus the device.
     */
    final public Intent intent;

    public DeviceScanReceiver(final DeviceLinker host, final Intent intent)
    {
        this.host = host;
        this.intent = intent;
    }

    /**
     * Unregistering happens before the action is checked, so any delivered broadcast ends
     * listening, even one with neither action.
     */
    @Override public final void onReceive(final Context context, final Intent intent)
    {
        /* Unregister the broadcast receiver */
        host.broadcastManager.unregisterReceiver(this);
        /* Send information back to the activity that requested it */
        if(intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND"))
        {
            final Intent returnIntent = new Intent();
            returnIntent.putExtras(this.intent.getExtras());
            // The device is read from the broadcast parameter, which shadows the field of the same
            // name; the field is reached as this.intent.
            returnIntent.putExtra("device", intent.getStringExtra("device"));
            ((BluetoothBaseActivity) host.view).setResult(Activity.RESULT_OK, returnIntent);
            ((BluetoothBaseActivity) host.view).finish();
        }
        else if(intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND"))
        {
            ((ScanDeviceActivity) host.view).showDeviceNotFound();
        }
    }
}
