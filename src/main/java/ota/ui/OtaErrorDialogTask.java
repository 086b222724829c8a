/*
 * Runnable that shows a non-cancelable alert with the firmware update error message, using the OTA
 * screen as its context. OtaUpdateTask posts it to the main looper, where the dialog is built.
 */
package ota.ui;

import android.app.AlertDialog;

import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;

public final class OtaErrorDialogTask implements Runnable {
    public final ZalnovelDeviceOTA ota;

    public OtaErrorDialogTask(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(ota).setMessage(R.string.device_firmware_update_error_updating_device)
                .setCancelable(false)
                .setPositiveButton(R.string.global_ok, AppUtils.looperExecutor)
                .show();
    }
}
