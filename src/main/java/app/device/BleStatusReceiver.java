/*
 * Receives the result of LogMovementTask's order. On the finished action it unregisters itself,
 * writes the status (-1 when absent) into the task's status array and releases the task's
 * semaphore, which wakes logMovement. The status is written before the release, so the woken
 * thread sees it.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastHelper;

public final class BleStatusReceiver extends BroadcastReceiver {
    public final LogMovementTask task;
    public final BroadcastHelper broadcastHelper;

    public BleStatusReceiver(LogMovementTask task, BroadcastHelper broadcastHelper) {
        this.task = task;
        this.broadcastHelper = broadcastHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
            broadcastHelper.unregisterReceiver(this);
            task.status[0] = intent.getIntExtra("status", -1);
            task.semaphore.release();
        }
    }
}
