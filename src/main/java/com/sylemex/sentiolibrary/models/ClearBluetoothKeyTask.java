/*
 * Runnable that writes an empty string to the bluetooth_key column of the device row whose uid
 * matches, serialising the write with other database users through the shared MainApplication.lock
 * semaphore.
 */
package com.sylemex.sentiolibrary.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Semaphore;

import database.DatabaseHelper;
import database.MainApplication;

public final class ClearBluetoothKeyTask implements Runnable {
    public final Device device;
    public final Context context;

    public ClearBluetoothKeyTask(final Context context, final Device device) {
        this.device = device;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            final Semaphore lock = MainApplication.lock;
            // Blocks until a permit is free; if interrupted while waiting, no update runs and the
            // outer catch only prints the trace.
            lock.acquire();
            try {
                final SQLiteDatabase database = DatabaseHelper
                        .getInstance(this.context).getWritableDatabase();
                final ContentValues contentValues = new ContentValues();
                contentValues.put("bluetooth_key", "");
                final String where = "uid=?";
                // The uid goes in as a bound argument; when no row matches, the table is left
                // unchanged.
                database.update("device", contentValues, where, new String[]{this.device.uid});
            } finally {
                // Released in a finally block even if the update fails.
                lock.release();
            }
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }
}
