/*
 * When a value is chosen, shows an indeterminate "connecting" progress dialog with an empty title
 * on the beacon configuration activity. It then hands the value and the dialog to a ProgressTask
 * on a new thread; cancelling does nothing.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.content.Context;

import app.tasks.ProgressTask;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import device.ui.ValueListener;

public final class ConnectProgressListener implements ValueListener {
    public final ZalnovelBeaconConfigActivity activity;

    public ConnectProgressListener(ZalnovelBeaconConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueSelected(int value) {
        Context context = this.activity;
        ProgressDialog progress = ProgressDialog.show(context, "", context.getString(R.string.connecting), true);
        // ProgressTask mode 1 receives this listener, through which the activity is reachable.
        new Thread(new ProgressTask(value, 1, this, progress)).start();
    }

    @Override
    public final void onCancelled() {
    }
}
