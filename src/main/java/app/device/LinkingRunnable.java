/*
 * When run, updates a connecting dialog's message, choosing the text from a kind code fixed at
 * construction.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import device.ui.ConnectingDialogFragment;

public final class LinkingRunnable implements Runnable {
    private final ConnectingDialogFragment connectingDialogFragment;
    private final Context context;
    /**
     * Only used in run(): the value 3 selects the associating text, and every other value selects
     * the linking text.
     */
    private final int kind;

    public LinkingRunnable(Context context, ConnectingDialogFragment connectingDialogFragment, int kind) {
        this.kind = kind;
        this.connectingDialogFragment = connectingDialogFragment;
        this.context = context;
    }

    @Override
    public final void run() {
        // Kinds 0, 1 and 2 and any unlisted value all show the same linking text. For example,
        // kind 7 falls to the default branch and shows linking.
        switch (kind)
        {
            case 0:
            {
                connectingDialogFragment.updateMessage(context.getString(R.string.linking_device));
                break;
            }

            case 1:
            {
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
                connectingDialogFragment.updateMessage(context.getString(R.string.associating_devices));
                break;
            }
            default: {
                connectingDialogFragment.updateMessage(context.getString(R.string.linking_device));
            }
        }
    }
}
