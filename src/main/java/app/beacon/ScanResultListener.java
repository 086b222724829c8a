/*
 * Scan callback for the pre-API-26 path: each reported result, single or batched, is passed to the
 * beacon service found in the registry.
 */
package app.beacon;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.List;

public final class ScanResultListener extends ScanCallback {
    public final Context context;

    public ScanResultListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> scanResults) {
        try {
            ServiceRegistry registry = ServiceRegistry.getInstance(this.context);
            Service service = registry.getService(BeaconDevice.class);
            if (service == null) {
                return;
            }

            // The cast is unchecked: a registry service of another type throws ClassCastException,
            // which the catch below prints.
            BeaconService beaconService = (BeaconService)service;
            for (ScanResult scanResult : scanResults) {
                beaconService.handleScanResult(scanResult);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored here, so no state changes when a scan fails.
     */
    @Override
    public final void onScanFailed(int errorCode) {
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        try {
            ServiceRegistry registry = ServiceRegistry.getInstance(this.context);
            Service service = registry.getService(BeaconDevice.class);
            if (service == null) {
                return;
            }

            // Exceptions thrown while handling the result are printed and not passed back to the
            // scanner.
            BeaconService beaconService = (BeaconService)service;
            beaconService.handleScanResult(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
