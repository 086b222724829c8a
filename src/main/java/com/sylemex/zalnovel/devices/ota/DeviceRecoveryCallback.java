package com.sylemex.zalnovel.devices.ota;

import com.sylemex.sentiolibrary.models.Device;

import api.ResultHandler;

/** The device looked up by bluetooth id: with it the update goes on to the version info. */
public final class DeviceRecoveryCallback extends ResultHandler<Object> {
    public final ZalnovelDeviceOTA ota;

    public DeviceRecoveryCallback(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public void onSuccess(Object result) {
        // Any result that is not a Device, null included, ends the update in error.
        if (result instanceof Device) {
            // The device is stored before the state change so the version step can use it.
            ota.device = (Device) result;
            ota.setState(ZalnovelDeviceOTA.OtaState.OBTAINING_VERSION_INFO);
        } else {
            ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The server's code and message go into the update log.
        ota.log.append("Device recovery error ").append(errorCode).append(": ").append(errorMessage).append('\n');
        ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
    }

    @Override
    public void onException(Object error) {
        ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
    }
}
