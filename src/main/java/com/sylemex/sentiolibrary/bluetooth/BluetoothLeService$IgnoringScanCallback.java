package com.sylemex.sentiolibrary.bluetooth;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * <p>Scan callback that ignores the scan results</p>
 */
public final class BluetoothLeService$IgnoringScanCallback extends ScanCallback {

    /**
     * Results are discarded; the callback exists only to satisfy scan APIs that need one.
     */
    @Override
    public final void onScanResult(int callbackType, ScanResult result) {}
}
