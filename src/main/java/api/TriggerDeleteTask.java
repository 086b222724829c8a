/*
 * Runnable started on its own thread by DefaultErrorHandler.onRetry for error code 206. It looks
 * up the trigger named by the request's trigger_uid and deletes that trigger's row while holding
 * MainApplication.lock. It then broadcasts a RESET_SCAN action.
 */
package api;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.sylemex.sentiolibrary.models.Trigger;

import app.data.ApiRequest;

import database.DatabaseHelper;
import database.MainApplication;

import broadcast.BroadcastHelper;

import java.util.concurrent.Semaphore;

public final class TriggerDeleteTask implements Runnable {

    public final DefaultErrorHandler handler;
    public final ApiRequest request;

    public TriggerDeleteTask(DefaultErrorHandler handler, ApiRequest request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public final void run() {
        DefaultErrorHandler handler = this.handler;

        Trigger trigger;
        try {
            // If the lookup throws, the task returns before the broadcast. A lookup that returns
            // null still reaches the broadcast.
            trigger = Trigger.getTriggerByUid(handler.context, request.params.getString("trigger_uid"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Context context = handler.context;
        try {
            if (trigger != null) {
                try {
                    Semaphore lock = MainApplication.lock;
                    lock.acquire();
                    try {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                        SQLiteDatabase database = databaseHelper.getWritableDatabase();
                        // The table name is quoted because trigger is an SQL keyword.
                        database.delete("\"trigger\"", "uid=?", new String[]{trigger.uid});
                    } finally {
                        // The lock is released even if delete throws.
                        lock.release();
                    }
                } catch (InterruptedException e) {
                    // If the thread is interrupted while waiting for the lock, the row is kept,
                    // but the broadcast below is still sent.
                    e.printStackTrace();
                }
            }

            BroadcastHelper.getInstance(context).sendBroadcast(new Intent("BeaconDetectorBase.RESET_SCAN"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
