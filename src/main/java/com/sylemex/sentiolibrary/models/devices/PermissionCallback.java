/*
 * Turns a ResultHandler outcome into a yes/no verdict for GarageDoorDevice.ResultCallback. Error
 * codes 112 and 582 deny and 583 allows. Any other error, like any exception, denies through
 * onException.
 */
package com.sylemex.sentiolibrary.models.devices;

import api.ResultHandler;

public final class PermissionCallback extends ResultHandler {
    public final GarageDoorDevice.ResultCallback callback;

    public PermissionCallback(GarageDoorDevice.ResultCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onError(int errorCode, String message) {
        switch (errorCode) {
            case 112:
            case 582:
                callback.onResult(false);
                break;
            case 583:
                callback.onResult(true);
                break;
            default:
                onException(message);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // result must be a Boolean. Any other type throws ClassCastException, and null throws
        // NullPointerException when unboxed for onResult.
        Boolean allow = (Boolean) result;
        callback.onResult(allow);
    }

    @Override
    public final void onException(Object message) {
        callback.onResult(false);
    }

}
