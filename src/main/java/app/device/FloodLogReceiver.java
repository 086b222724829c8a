package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.sentiolibrary.models.LogEntry;

import java.util.concurrent.Semaphore;

import broadcast.BroadcastHelper;

/**
 * Counts flood log broadcasts by releasing one semaphore permit for each broadcast whose log_type
 * is LOG_FLOOD; other broadcasts are ignored. Built with a helper and a results array instead, it
 * signals the waiting relay check once, at the first flood log.
 */
public final class FloodLogReceiver extends BroadcastReceiver {

    private final Semaphore semaphore;
    private final BroadcastHelper helper;
    private final int[] results;

    public FloodLogReceiver(Semaphore semaphore) {
        super();
        this.semaphore = semaphore;
        this.helper = null;
        this.results = null;
    }

    public FloodLogReceiver(BroadcastHelper helper, int[] results) {
        super();
        this.semaphore = null;
        this.helper = helper;
        this.results = results;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extra is compared by identity, which holds for enum constants returned from a
        // deserialized extra.
        if (intent.getSerializableExtra("log_type") == LogEntry.LogType.LOG_FLOOD) {
            if (semaphore != null) {
                semaphore.release();
                return;
            }
            try {
                // Unregisters itself so only the first flood log is counted.
                helper.unregisterReceiver(this);
            } catch (Exception e) {}

            synchronized (results) {
                results[0] = 0;
                results.notify();
            }
        }
    }
}
