package app.tasks;

import android.app.ProgressDialog;

import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;

import app.background.TaskRunnable;
import app.background.UiTask;
import app.callbacks.ConnectProgressListener;

/**
 * Background write of the TX power picked in the beacon screen's seek bar (kind 1, the only kind
 * its caller ConnectProgressListener uses). The result goes back to the screen's thread:
 * TaskRunnable case 4 (updated toast) or UiTask case 5 (error toast); both hide the progress
 * dialog.
 */
public final class ProgressTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;
    public final Object dialog;

    public ProgressTask(int value, int kind, Object target, Object dialog) {
        this.value = value;
        this.kind = kind;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Runs off the main thread; both outcomes go through runOnUiThread because the dialog and
        // toasts must be touched on the UI thread.
        ConnectProgressListener listener = (ConnectProgressListener) this.target;
        ProgressDialog progress = (ProgressDialog) this.dialog;
        ZalnovelBeaconConfigActivity activity = listener.activity;
        try {
            // A nonzero extender value turns on the second setTxPower argument, as for the
            // beacon size presets.
            activity.setTxPower(this.value, activity.device.extender.intValue() != 0);
            activity.runOnUiThread(new TaskRunnable(4, listener, progress));
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new UiTask(5, listener, progress));
        }
    }
}
