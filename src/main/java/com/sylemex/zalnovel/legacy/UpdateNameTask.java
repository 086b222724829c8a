/*
 * Task for the name change request; its three callback overrides are all empty, so nothing happens
 * after the call.
 */
package com.sylemex.zalnovel.legacy;

import api.ZalnovelApiTask;

public final class UpdateNameTask extends ZalnovelApiTask {

    public UpdateNameTask(ZalnovelWatchConfigurationActivity activity) {
        super(activity);
    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void handleErrorResponse(String result) {

    }

    @Override
    public void cacheLocationResponse(String result) {

    }
}
