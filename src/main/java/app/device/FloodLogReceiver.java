package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.sentiolibrary.models.LogEntry;

import java.util.concurrent.Semaphore;

/**
 * Counts flood log broadcasts by releasing one semaphore permit for each broadcast whose log_type
 * is LOG_FLOOD; other broadcasts are ignored.
 */
public final class FloodLogReceiver extends BroadcastReceiver {

    private final Semaphore semaphore;

    public FloodLogReceiver(Semaphore semaphore) {
        super();
        this.semaphore = semaphore;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The extra is compared by identity, which holds for enum constants returned from a
        // deserialized extra.
        if (intent.getSerializableExtra("log_type") == LogEntry.LogType.LOG_FLOOD) {
            semaphore.release();
        }
    }
}
