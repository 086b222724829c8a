/*
 * Runnable that, each time it runs, sends an intent with action DEVICE_TEST_UPDATE_UI through the
 * object that ZalnovelBluetoothTestActivity.getManagerForUnregister returns for the held activity.
 */
package app.devices;

import android.content.Intent;

import com.sylemex.zalnovel.extra.ZalnovelBluetoothTestActivity;

public final class BroadcastUpdateTask implements Runnable {
    public final ZalnovelBluetoothTestActivity activity;

    public BroadcastUpdateTask(ZalnovelBluetoothTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ZalnovelBluetoothTestActivity.getManagerForUnregister(activity).sendBroadcast(new Intent("DEVICE_TEST_UPDATE_UI"));
    }
}
