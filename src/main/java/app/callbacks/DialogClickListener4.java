/*
 * Handles a button press on a dialog of the device-link screen. Kind 0 opens the coordinates
 * dialog, and any other kind dismisses the dialog and finishes the activity.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.sylemex.zalnovel.devices.DeviceLinkActivity;

public final class DialogClickListener4 implements DialogInterface.OnClickListener {

    public final DeviceLinkActivity activity;
    public final int kind;

    public DialogClickListener4(DeviceLinkActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (kind) {
            case 0:
                activity.showConfigureCoordinatesDialog();
                break;
            default:
                dialog.dismiss();
                activity.finish();
        }
    }
}
