/*
 * Runnable that sends a DEVICE_TEST_REMOVED_BROADCAST intent naming the removed test by its
 * device's Bluetooth id and its index, through the manager the activity class returns for this
 * activity.
 */
package com.sylemex.zalnovel.extra;

import android.content.Intent;

// Broadcasts that a device test has been removed
public final class TestRemovedBroadcastTask implements Runnable {
    public final ZalnovelBluetoothTestActivity activity;
    public final ZalnovelBluetoothTestActivity.BleTestTask testInfo;

    public TestRemovedBroadcastTask(ZalnovelBluetoothTestActivity bluetoothTestActivity, ZalnovelBluetoothTestActivity.BleTestTask task) {
        this.activity = bluetoothTestActivity;
        this.testInfo = task;
    }

    @Override
    public final void run() {
        // Receivers get this intent only by filtering on exactly this action string.
        Intent i = new Intent("DEVICE_TEST_REMOVED_BROADCAST");
        i.putExtra("bluetooth_id", testInfo.device.getBluetoothId());
        i.putExtra("test_id", testInfo.index);

        ZalnovelBluetoothTestActivity.getManagerForPause(activity).sendBroadcast(i);
    }
}
