/*
 * Removes a device from the local database under the application-wide lock. It then drops the
 * triggers left dangling, asks beacon scanning to reset, and reports to a thread waiting on
 * command.results. The result slot is 0 after removal and -1 if waiting for the lock was
 * interrupted, and notify() wakes that waiter.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import database.DatabaseHelper;
import database.MainApplication;

public final class DeviceRemovalTask implements Runnable {

    public final ThreadStartListener command;

    public DeviceRemovalTask(ThreadStartListener actionListener) {
        command = actionListener;
    }

    @Override
    public void run() {
        try {
            // If this wait is interrupted, neither delete runs and the catch reports -1.
            MainApplication.lock.acquire();
            try {
            SQLiteDatabase db = DatabaseHelper.getInstance(command.context).getWritableDatabase();
            // Every row with the device's bluetoothId is removed, which may be zero rows or
            // several.
            db.delete("device", "bluetooth_id=?", new String[]{command.device.bluetoothId});
            // drop triggers whose event or action device is no longer in the trigger's location
            db.delete("\"trigger\"",
                    "event_device_uid NOT IN (SELECT uid FROM device WHERE device.loc_uid=trigger.loc_uid) OR action_device_uid NOT IN (SELECT uid FROM device WHERE device.loc_uid=trigger.loc_uid)",
                    null);
            } finally {
                // Released even if a delete throws an unchecked exception; the waiter is then
                // still never notified.
                MainApplication.lock.release();
            }
            // Sent only after the lock is released and both deletes succeeded.
            LocalBroadcastManager.getInstance(command.context).sendBroadcast(new Intent("BeaconDetectorBase.RESET_SCAN"));
            // The slot is written and notify() is called while holding the array's monitor, so the
            // waiter in results.wait() sees the value.
            synchronized (command.results) {
                command.results[0] = 0;
                command.results.notify();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            synchronized (command.results) {
                command.results[0] = -1;
                command.results.notify();
            }
        }
    }
}
