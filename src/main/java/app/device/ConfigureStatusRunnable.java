/*
 * Runnable that shows one progress message on a ConnectingDialogFragment, chosen by its stage
 * number; MultiLightDevice.linkDevice posts it to the main looper with stage 2 before writing the
 * device type.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import device.ui.ConnectingDialogFragment;

public final class ConfigureStatusRunnable implements Runnable {
    public final int stage;
    public final ConnectingDialogFragment dialog;
    public final Context context;

    public ConfigureStatusRunnable(Context context, ConnectingDialogFragment dialog, int stage) {
        this.stage = stage;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void run() {
        // The stage is fixed at construction, so each instance shows the same message every time
        // it runs.
        switch (stage) {
            case 0:
                dialog.updateMessage(context.getString(R.string.configuring));
                return;
            case 1:
                dialog.updateMessage(context.getString(R.string.linking_device));
                return;
            case 2:
                dialog.updateMessage(context.getString(R.string.configuring_device_type));
                return;
            case 3:
                dialog.updateMessage(context.getString(R.string.configuring_txpower));
                return;
            // Any stage outside 0 to 3 shows the same text as stage 2.
            default:
                dialog.updateMessage(context.getString(R.string.configuring_device_type));
                return;
        }
    }
}
