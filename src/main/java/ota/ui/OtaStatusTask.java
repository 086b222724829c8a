/*
 * Runnable posted to the main looper after an update call. Mode 0 shows the success dialog, whose
 * OK button uses ConfirmDialogListener with 2. Any other mode moves the screen to
 * CHECK_REMOTE_STATUS.
 */
package ota.ui;

import android.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;

import app.callbacks.ConfirmDialogListener;

public final class OtaStatusTask implements Runnable {
    public final int mode;
    public final ZalnovelDeviceOTA ota;

    public OtaStatusTask(ZalnovelDeviceOTA ota, int mode) {
        this.mode = mode;
        this.ota = ota;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                ota.setState(ZalnovelDeviceOTA.OtaState.CHECK_REMOTE_STATUS);
                break;
            // Default comes first in the switch but is still taken only for modes other than 0.
            case 0:
                new AlertDialog.Builder(ota).setMessage(R.string.device_firmware_update_device_updated_successfully)
                        .setCancelable(false)
                        .setPositiveButton(R.string.global_ok, new ConfirmDialogListener(ota, 2))
                        .show();
        }
    }
}
