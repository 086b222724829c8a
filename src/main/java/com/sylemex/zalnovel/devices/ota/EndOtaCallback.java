package com.sylemex.zalnovel.devices.ota;

import api.ResultHandler;

/** The server took note of the finished update: the update ends successfully. */
public final class EndOtaCallback extends ResultHandler<Object> {
    public final ZalnovelDeviceOTA ota;

    public EndOtaCallback(ZalnovelDeviceOTA ota) {
        this.ota = ota;
    }

    @Override
    public void onSuccess(Object result) {
        // Any result counts as success, null included.
        ota.setState(ZalnovelDeviceOTA.OtaState.END_SUCCESSFULLY);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The server's code and message go into the update log.
        ota.log.append("End OTA error ").append(errorCode).append(": ").append(errorMessage).append('\n');
        ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
    }

    @Override
    public void onException(Object error) {
        ota.setState(ZalnovelDeviceOTA.OtaState.END_ERROR);
    }
}
