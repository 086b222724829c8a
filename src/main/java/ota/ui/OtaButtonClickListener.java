/*
 * Click handler that calls restart on the OTA screen only when restartEnabled is set and the state
 * is one of the four listed below. Clicks in any other state, or with restart disabled, do
 * nothing.
 */
package ota.ui;

import android.view.View;

import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;

public final class OtaButtonClickListener implements View.OnClickListener {
    public final ZalnovelDeviceOTA ota;

    public OtaButtonClickListener(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public final void onClick(View v) {
        if (ota.restartEnabled) {
            var state = ota.state;

            // only allowed while no transfer is in progress
            if (state == ZalnovelDeviceOTA.OtaState.OBTAINING_DEVICE
                    || state == ZalnovelDeviceOTA.OtaState.OBTAINING_VERSION_INFO
                    || state == ZalnovelDeviceOTA.OtaState.WAITING_FOR_USER_CONFIRMATION
                    || state == ZalnovelDeviceOTA.OtaState.END_ERROR) {
                ota.restart();
            }
        }
    }
}
