/*
 * Shows one of three configuring messages in a connecting dialog, picked by a numeric kind. It
 * only reads the fields set in the constructor, so the update can be handed to another thread as a
 * task.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import device.ui.ConnectingDialogFragment;

public final class ConfiguringMessageRunnable implements Runnable {

    // Members
    public final Context context;
    public final ConnectingDialogFragment view;
    /**
     * Selects the message: 0 is contact mode, 1 is device type and 2 is the plain configuring
     * text.
     */
    public final int kind;

    public ConfiguringMessageRunnable(Context context, ConnectingDialogFragment view, int kind) {
        this.kind = kind;
        this.view = view;
        this.context = context;
    }

    @Override
    public final void run() {
        String text = null;
        switch (kind) {
            case 0:
                text = context.getString(R.string.configuring_contact_mode);
                view.updateMessage(text);
                break;
            case 1:
                text = context.getString(R.string.configuring_device_type);
                view.updateMessage(text);
                break;
            case 2:
                text = context.getString(R.string.configuring);
                view.updateMessage(text);
                break;
            // Any other kind, for example 7 or -1, shows the same contact mode text as kind 0
            // rather than leaving the dialog message unchanged.
            default:
                text = context.getString(R.string.configuring_contact_mode);
                view.updateMessage(text);
        }
    }
}
