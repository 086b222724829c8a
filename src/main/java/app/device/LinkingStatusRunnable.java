/*
 * Sets the connecting dialog's message for a numbered linking stage; as a Runnable it can be
 * posted to the main looper, where the dialog's views may be updated. Kind 3 shows the
 * configuring-device-type message, and every other value, including unknown ones, shows the
 * linking message.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import device.ui.ConnectingDialogFragment;

public final class LinkingStatusRunnable implements Runnable {

    public final int kind;
    public final ConnectingDialogFragment statusView;
    public final Context context;

    public LinkingStatusRunnable(Context context, ConnectingDialogFragment v, int kind) {
        this.kind = kind;
        statusView = v;
        this.context = context;
    }

    @Override
    public void run() {

        // Cases 0, 1, 2 and 4 repeat the default, so only 3 changes the output.
        switch (kind) {
            case 0:
                statusView.updateMessage(context.getString(R.string.linking_device));
                break;
            case 1:
                statusView.updateMessage(context.getString(R.string.linking_device));
                break;
            case 2:
                statusView.updateMessage(context.getString(R.string.linking_device));
                break;
            case 3:
                statusView.updateMessage(context.getString(R.string.configuring_device_type));
                break;
            case 4:
                statusView.updateMessage(context.getString(R.string.linking_device));
                break;
            default:
                statusView.updateMessage(context.getString(R.string.linking_device));
                break;
        }
    }
}
