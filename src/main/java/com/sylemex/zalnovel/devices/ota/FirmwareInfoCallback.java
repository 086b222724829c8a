package com.sylemex.zalnovel.devices.ota;

import app.firmware.FirmwareInfo;
import api.ResultHandler;

/** The firmware to install: kept as the selected update, then the user confirms it. */
public final class FirmwareInfoCallback extends ResultHandler<Object> {
    public final ZalnovelDeviceOTA ota;

    public FirmwareInfoCallback(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public void onSuccess(Object result) {
        // A null result, or one of another type, ends the update in error.
        if (result instanceof FirmwareInfo) {
            // The firmware is stored before the state change so the confirmation can show it.
            ota.selectedUpdate = (FirmwareInfo) result;
            ota.setState(ZalnovelDeviceOTA.OtaState.WAITING_FOR_USER_CONFIRMATION);
        } else {
            ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The server's code and message go into the update log.
        ota.log.append("Firmware info error ").append(errorCode).append(": ").append(errorMessage).append('\n');
        ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
    }

    @Override
    public void onException(Object error) {
        ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
    }
}
