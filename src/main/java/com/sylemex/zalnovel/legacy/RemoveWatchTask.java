/*
 * Task for removing the watch; its three callback overrides are all empty, so nothing happens
 * after the call.
 */
package com.sylemex.zalnovel.legacy;

import api.ZalnovelApiTask;

public final class RemoveWatchTask extends ZalnovelApiTask {

    public RemoveWatchTask(ZalnovelWatchConfigurationActivity activity) {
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
