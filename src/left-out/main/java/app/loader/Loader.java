/*
 * Holds a loader's state flags and completion listener. It cancels the pending load of an
 * AsyncTaskLoader subclass either by dropping the reference or by cancelling its future and
 * parking it in runningTask.
 */
package app.loader;

import android.content.Context;

import java.util.Objects;

import app.bluetooth.scan.BluetoothHelpers;
import androidx.core.util.DebugUtils;

public class Loader<D> {
    public boolean abandoned = false;
    public boolean contentChanged = false;
    public int loadId;
    public OnLoadCompleteListener<D> listener;
    public boolean reset;
    public boolean started;

    public interface OnLoadCompleteListener<D> {
    }

    public final void cancelLoad() {
        // This method assumes the receiver is an AsyncTaskLoader; any other subclass fails this
        // cast.
        AsyncTaskLoader asyncTaskLoader = (AsyncTaskLoader) this;
        if (asyncTaskLoader.pendingTask == null) {
            return;
        }
        if (!asyncTaskLoader.abandoned) {
            asyncTaskLoader.contentChanged = true;
        }
        // executePendingTask holds back a pending task while runningTask is set, so dropping the
        // reference is enough here.
        if (asyncTaskLoader.runningTask != null) {
            Objects.requireNonNull(asyncTaskLoader.pendingTask);
            asyncTaskLoader.pendingTask = null;
            return;
        }
        Objects.requireNonNull(asyncTaskLoader.pendingTask);
        AsyncTaskLoader<D>.LoadTask loadTask = asyncTaskLoader.pendingTask;
        loadTask.cancelled.set(true);
        // cancel(false) does not interrupt work already under way. When it succeeds, the task
        // waits in runningTask so that its onCancelled can start the next load.
        if (loadTask.future.cancel(false)) {
            asyncTaskLoader.runningTask = asyncTaskLoader.pendingTask;
        }
        asyncTaskLoader.pendingTask = null;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(64);
        DebugUtils.buildShortClassTag(this, sb);
        sb.append(" id=");
        // This yields text such as "Loader{1a2b3c id=5}", where the class tag opens the brace and
        // the id closes it.
        return BluetoothHelpers.appendIntAndString(sb, this.loadId, "}");
    }

    public Loader(Context context) {
        this.reset = true;
        context.getApplicationContext();
    }
}
