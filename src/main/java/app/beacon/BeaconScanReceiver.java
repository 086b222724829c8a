/*
 * Receives the broadcasts that a pending-intent scan delivers and hands each scan result to the
 * beacon service found in the registry.
 */
package app.beacon;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class BeaconScanReceiver extends BroadcastReceiver {

    public BeaconScanReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // A missing error extra reads as 0, so only an explicit non-zero code stops processing.
        int error = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);

        if (error != 0) {
            return;
        }

        if (!intent.hasExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)) {
            return;
        }

        ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        if (scanResults == null || scanResults.isEmpty()) {
            return;
        }

        // Any exception from the registry or from result handling is swallowed here. Processing
        // ends quietly, and the remaining results in the same list are skipped.
        try {
            ServiceRegistry registry = ServiceRegistry.getInstance(context);
            Service service = registry.getService(BeaconDevice.class);

            if (service == null || !(service instanceof BeaconService)) {
                return;
            }

            BeaconService beaconService = (BeaconService)service;
            for (ScanResult scanResult : scanResults) {
                beaconService.handleScanResult(scanResult);
            }

        } catch (Exception e) {
            // Ignored
        }
    }

}
