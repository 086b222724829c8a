package app.bluetooth.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

import com.sylemex.sentiolibrary.bluetooth.BeaconManager;

import java.util.List;

/**
 * Scan callback of the beacon scan before API 26 (later versions deliver results to
 * BeaconManager.BeaconDetectedReceiver): each result becomes a ScanResultTask on the scan handler.
 */
public final class BluetoothScanCallback extends ScanCallback {
    public final BeaconManager manager;

    public BluetoothScanCallback(BeaconManager manager) {
        this.manager = manager;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        Handler handler = manager.getScanHandler();
        // When the manager has no scan handler the result is dropped rather than handled on this
        // thread.
        if (handler != null && result != null) {
            handler.post(manager.new ScanResultTask(result));
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batched results take the same path one by one, with callbackType 0.
        for (ScanResult result : results) {
            onScanResult(0, result);
        }
    }
}
