/*
 * One-shot receiver for BleFlagWriter: on the BLE finished broadcast it unregisters itself, copies
 * the status extra (999 when absent) into the owner's results array and releases the owner's
 * semaphore.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ReleaseSemaphoreReceiver extends BroadcastReceiver {
    public final BleFlagWriter owner;
    public final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastHelper;

    public ReleaseSemaphoreReceiver(final BleFlagWriter owner, final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastHelper) {
        this.owner = owner;
        this.broadcastHelper = broadcastHelper;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
            this.broadcastHelper.unregisterReceiver(this);
            // Written before the release, so the thread that acquires the semaphore reads this
            // status.
            this.owner.results[0] = intent.getIntExtra("status", 999);
            this.owner.semaphore.release();
        }
    }
}
