/*
 * Task for the notification switch; its three callback overrides are all empty, so nothing happens
 * on screen after the call.
 */
package com.sylemex.zalnovel.legacy;

import api.ZalnovelApiTask;

public final class NotificationToggleTask extends ZalnovelApiTask {

    public NotificationToggleTask(ZalnovelWatchConfigurationActivity activity) {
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
