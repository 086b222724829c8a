/*
 * Task for the pulse switch; its three callback overrides are all empty, so nothing happens on
 * screen after the call.
 */
package com.sylemex.zalnovel.legacy;

import api.ZalnovelApiTask;

public final class PulseToggleTask extends ZalnovelApiTask {

    public PulseToggleTask(ZalnovelWatchConfigurationActivity activity) {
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
