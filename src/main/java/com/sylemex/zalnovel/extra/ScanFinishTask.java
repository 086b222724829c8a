/*
 * Runs when a BLE scan period ends. It clears the activity's scanning flag, shows the average RSSI
 * of the adapter's results, blanks the major and minor views, stops the scanner and closes the
 * progress dialog.
 */
package com.sylemex.zalnovel.extra;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;

public final class ScanFinishTask implements Runnable {
    public final ZalnovelBLETest activity;
    public final BluetoothLeScanner scanner;

    public ScanFinishTask(ZalnovelBLETest bluetoothTestActivity, BluetoothLeScanner bluetoothLeScanner) {
        activity = bluetoothTestActivity;
        scanner = bluetoothLeScanner;
    }

    @Override
    public final void run() {
        activity.scanning = false;

        // Average RSSI of the collected scan results
        String averageText = "0";
        if (!activity.adapter.results.isEmpty()) {
            int sum = 0;
            for (ScanResult i : activity.adapter.results) {
                sum += i.getRssi();
            }

            // Integer division truncates toward zero: readings of -70 and -75 sum to -145, which
            // is shown as -72.
            averageText = Integer.toString(sum / activity.adapter.results.size());
        }

        activity.averageView.setText(averageText + " db");

        activity.majorView.setText(null);
        activity.minorView.setText(null);

        try {
            // A failing stopScan is ignored, so the progress dialog below is still dismissed.
            scanner.stopScan(activity.scanCallback);
        } catch (Exception ignored) {}

        if (activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
    }
}
