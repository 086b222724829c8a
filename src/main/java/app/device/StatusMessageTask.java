/*
 * When run, this task shows a progress message on a connecting dialog, choosing the text from a
 * numeric step. The context and callback given to the constructor are kept for the task's lifetime
 * and used only inside run.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;

import device.ui.ConnectingDialogFragment;

public final class StatusMessageTask implements Runnable {

    public final int step;
    public final ConnectingDialogFragment callback;
    public final Context context;

    public StatusMessageTask(Context context, ConnectingDialogFragment callback, int step) {
        this.step = step;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Steps 3 and 5 show the linking message. Steps 0, 1, 2 and 4, and any other value including
     * negatives, fall to the configuring message. For example, step 7 shows
     * configuring_device_type.
     */
    @Override
    public final void run() {
        switch (step) {
            case 0:
                this.callback.updateMessage(this.context.getString(R.string.configuring_device_type));
                break;
            case 1:
                this.callback.updateMessage(this.context.getString(R.string.configuring_device_type));
                break;
            case 2:
                this.callback.updateMessage(this.context.getString(R.string.configuring_device_type));
                break;
            case 3:
                this.callback.updateMessage(this.context.getString(R.string.linking_device));
                break;
            case 4:
                this.callback.updateMessage(this.context.getString(R.string.configuring_device_type));
                break;
            case 5:
                this.callback.updateMessage(this.context.getString(R.string.linking_device));
                break;
            default:
                this.callback.updateMessage(this.context.getString(R.string.configuring_device_type));
                break;
        }
    }


}
