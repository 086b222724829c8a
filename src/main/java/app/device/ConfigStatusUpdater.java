/*
 * Runs on the main looper to set the connecting dialog's message for one configuration step, with
 * the step number picking the string resource: 0 and 2 show the contact-mode text, 1 the generic
 * configuring text, 4 the linking text, and 3, 5 and 6 the device-type text.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;

import device.ui.ConnectingDialogFragment;

public final class ConfigStatusUpdater implements Runnable {
    public final int step;
    public final ConnectingDialogFragment listener;
    public final Context context;

    @Override
    public final void run() {
        switch (step) {
            case 0:
                listener.updateMessage(context.getString(R.string.configuring_contact_mode));
                break;
            case 1:
                listener.updateMessage(context.getString(R.string.configuring));
                break;
            case 2:
                listener.updateMessage(context.getString(R.string.configuring_contact_mode));
                break;
            case 3:
                listener.updateMessage(context.getString(R.string.configuring_device_type));
                break;
            case 4:
                listener.updateMessage(context.getString(R.string.linking_device));
                break;
            case 5:
                listener.updateMessage(context.getString(R.string.configuring_device_type));
                break;
            case 6:
                listener.updateMessage(context.getString(R.string.configuring_device_type));
                break;
            // Any step outside 0 to 6 lands here; for example, step 7, posted by
            // SecurityDevice.linkDevice, shows the device-type text.
            default:
                listener.updateMessage(context.getString(R.string.configuring_device_type));
                break;
        }
    }

    /**
     * The argument order differs from the field order: the int argument becomes step.
     */
    public ConfigStatusUpdater(Context context, ConnectingDialogFragment dialogFragment, int x) {
        this.step = x;
        this.listener = dialogFragment;
        this.context = context;
    }

}
