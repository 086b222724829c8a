/*
 * Runnable with two modes. Mode 0 shows the success dialog with a DialogClickDispatcher. Any other
 * mode calls updateFirmware on DeviceManager with the device's uid and the selected update's
 * version. The outcome is posted to the main looper: OtaStatusTask on success, or
 * OtaErrorDialogTask when one of the three listed exceptions is caught.
 */
package ota.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;


import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.sentiolibrary.managers.DeviceManager;

import app.callbacks.DialogClickDispatcher;

public final class OtaUpdateTask implements Runnable {
    public final int mode;
    public final ZalnovelDeviceOTA ota;

    public OtaUpdateTask(ZalnovelDeviceOTA ota, int mode) {
        this.mode = mode;
        this.ota = ota;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                // update the firmware, then report the result on the main thread
                var manager = DeviceManager.getInstance(ota.context);

                try {
                    manager.updateFirmware(ota.device.uid, ota.selectedUpdate.version);
                    // Mode 1 takes OtaStatusTask's default branch, which moves the screen to
                    // CHECK_REMOTE_STATUS.
                    new Handler(Looper.getMainLooper()).post(new OtaStatusTask(ota, 1));
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceAlreadyUpdatedException
                        | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException
                        | com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException ex) {
                    // Exceptions other than the three caught here are not handled and propagate
                    // out of run.
                    ex.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new OtaErrorDialogTask(ota));
                }

                break;
            case 0:
                new AlertDialog.Builder(ota).setMessage(R.string.device_firmware_update_device_updated_successfully)
                        .setCancelable(false)
                        .setPositiveButton(R.string.global_ok, new DialogClickDispatcher(4, ota))
                        .show();
        }
    }
}
