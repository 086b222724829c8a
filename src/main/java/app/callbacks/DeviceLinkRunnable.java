/*
 * Runs one of two UI steps on a device link screen, chosen by mode. Mode 0 shows the coordinates
 * configuration dialog. Any other value closes the loading dialog if it is showing and then shows
 * a check-internet-connection alert, whose OK button is handled by DialogClickListener4 in mode 1.
 */
package app.callbacks;

import android.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceLinkActivity;

public final class DeviceLinkRunnable implements Runnable {
    public final int mode;
    public final ActionCallback target;

    public DeviceLinkRunnable(ActionCallback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((DeviceLinkActivity) this.target).showConfigureCoordinatesDialog();
                return;
            default:
                DeviceLinkActivity self = (DeviceLinkActivity) this.target;
                if (self.deviceManager.isDialogShowing())
                    self.deviceManager.dismiss();
                (new AlertDialog.Builder(self))
                        .setMessage(self.getString(R.string.check_internet_connection))
                        .setPositiveButton(R.string.ok, new DialogClickListener4(self, 1)).show();
        }
    }
}
