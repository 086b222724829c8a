package app.data;

import android.content.Context;

import java.util.concurrent.Semaphore;

import api.SqlTask;

import org.json.JSONArray;

/**
 * Inserts through SqlTask and releases the caller's semaphore once the insert has run.
 */
public final class SemaphoreInsertTask extends SqlTask {
    public final Semaphore lock;

    public SemaphoreInsertTask(Context context, Semaphore lock) {
        super(context);
        this.lock = lock;
    }

    @Override
    public final void onResult(JSONArray sqlResults) {
        // Released only here, after the insert's results arrive; a null lock means nobody is made
        // to wait.
        if (lock != null)
            lock.release();
    }
}
