/*
 * Receives the broadcast that ends a Bluetooth scan and answers the scanning screen. When a device
 * is found, it returns the request's extras plus the device as RESULT_OK and closes the screen.
 * When none is found, it shows the not-found state.
 */
package app.callbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;

public final class ScanResultReturnReceiver extends BroadcastReceiver
{
    private final DeviceLinker scanner;
    private final Intent request;

    public ScanResultReturnReceiver(DeviceLinker scanner, Intent request)
    {
        this.scanner = scanner;
        this.request = request;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        DeviceLinker scanner = this.scanner;
        // Unregisters first, so each registration handles a single broadcast, whatever its action.
        scanner.broadcastManager.unregisterReceiver(this);
        if (intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_FOUND"))
        {
            Intent response = new Intent();
            response.putExtras(request.getExtras());
            // request_code is -1 when the request carried none.
            response.putExtra("request_code", request.getIntExtra("request_code", -1));
            response.putExtra("device_info", scanner.currentDevice);
            ((BluetoothBaseActivity) scanner.view).setResult(Activity.RESULT_OK, response);
            ((BluetoothBaseActivity) scanner.view).finish();
        }
        else if (intent.getAction().equals("ZalnovelBluetoothScan.ACTION_DEVICE_NOT_FOUND"))
            ((ScanDeviceActivity) scanner.view).showDeviceNotFound();
    }

}
