package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.devices.EasyClockinDevice;
import device.ui.ConnectingDialogFragment;

/**
 * Updates the connecting dialog text; kind 3 shows the associating text, every other kind the
 * linking text.
 */
public final class LinkingRunnable implements Runnable {
    private final ConnectingDialogFragment connectingDialogFragment;
    private final Context context;
    private final int kind;

    public LinkingRunnable(Context context, ConnectingDialogFragment connectingDialogFragment, int kind) {
        this.kind = kind;
        this.connectingDialogFragment = connectingDialogFragment;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind)
        {
            case 0:
            {
                connectingDialogFragment.updateMessage(context.getString(R.string.linking_device));
                break;
            }

            case 1:
            {
                // These locals are read only to touch the named class constants; they do not
                // change the message.
                int defaultCode = EasyClockinDevice.DEFAULT_CODE2;
                connectingDialogFragment.updateMessage(context.getString(R.string.linking_device));
                break;
            }
            case 2:
            {
                connectingDialogFragment.updateMessage(context.getString(R.string.linking_device));
                break;
            }
            case 3:
            {
                int codeNone = MovementDevice.CODE_NONE;
                connectingDialogFragment.updateMessage(context.getString(R.string.associating_devices));
                break;
            }
            default: {
                int defaultStatus = SwitcherDevice.DEFAULT_STATUS;
                connectingDialogFragment.updateMessage(context.getString(R.string.linking_device));
            }
        }
    }
}
