package com.sylemex.sentiolibrary.bluetooth;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.sylemex.everoulibrary.bluetooth.BluetoothLeService_NEW;

/**
 * The GATT service under its older name (the superuser screen's "legacy" choice); it runs the same
 * connection handling as BluetoothLeService_NEW.
 */
public class BluetoothLeService extends BluetoothLeService_NEW {

    /**
     * <p>Scan callback that ignores the scan results</p>
     */
    public static final class IgnoringScanCallback extends ScanCallback {

        /**
         * Results are discarded; the callback exists only to satisfy scan APIs that need one.
         */
        @Override
        public final void onScanResult(int callbackType, ScanResult result) {}
    }
}
