/*
 * Runnable that puts one progress message on a ConnectingDialogFragment, chosen by its fixed stage
 * number; MultiLightDevice.linkDevice posts stage 6 to the main looper after writing the device
 * type, which shows the linking text.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.devices.GowayLock;
import device.ui.ConnectingDialogFragment;

public final class LinkStatusRunnable implements Runnable {
    public final int stage;
    public final ConnectingDialogFragment dialog;
    public final Context context;

    public LinkStatusRunnable(Context context, ConnectingDialogFragment dialog, int stage) {
        this.stage = stage;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void run() {
        // Stages 3 and 5 share the configuring text, while 4, 6, 7 and any unlisted stage, such as
        // 1 or 8, share the linking text.
        switch (stage) {
            case 0:
                // Stage 0 reuses the device-type text that ConfigureStatusRunnable shows for its
                // stage 2.
                dialog.updateMessage(context.getString(R.string.configuring_device_type));
                return;
            case 2:
                int defaultStatus = NfcBarrierDevice.DEFAULT_STATUS;
                // Only stage 2 shows the NFC card update text.
                dialog.updateMessage(context.getString(R.string.updating_nfc_cards));
                return;
            case 3:
                dialog.updateMessage(context.getString(R.string.configuring));
                return;
            case 4:
                int baseValue = EasyAccessDevice.baseValue;
                dialog.updateMessage(context.getString(R.string.linking_device));
                return;
            case 5:
                dialog.updateMessage(context.getString(R.string.configuring));
                return;
            case 6: {
                int typeCode = MultiLightDevice.TYPE_CODE;
                dialog.updateMessage(context.getString(R.string.linking_device));
                return;
            }
            case 7:
                int defaultValue = Plug30Device.DEFAULT_VALUE;
                dialog.updateMessage(context.getString(R.string.linking_device));
                return;
            default: {
                int typeCode = SecurityDevice.typeCode;
                dialog.updateMessage(context.getString(R.string.linking_device));
                return;
            }
        }
    }
}
