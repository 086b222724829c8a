/*
 * Click handler for the firmware version dialog. A tapped row index inside the list stores that
 * FirmwareInfo in the OTA object as its selected update and moves it to waiting for user
 * confirmation. Any other index, such as a dialog button's negative constant, only closes the
 * dialog.
 */
package com.sylemex.zalnovel.devices.ota;

import android.content.DialogInterface;

import java.util.List;

import app.firmware.FirmwareInfo;

/** The version the superuser picked becomes the selected update, to be confirmed. */
public final class VersionSelectListener implements DialogInterface.OnClickListener {
    public final ZalnovelDeviceOTA ota;
    public final List<FirmwareInfo> versions;

    public VersionSelectListener(ZalnovelDeviceOTA ota, List<FirmwareInfo> versions) {
        this.ota = ota;
        this.versions = versions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < versions.size()) {
            ota.selectedUpdate = versions.get(which);
            ota.setState(ZalnovelDeviceOTA.OtaState.WAITING_FOR_USER_CONFIRMATION);
        }
        dialog.dismiss();
    }
}
