/*
 * Task for the batched settings save, built from a Context; its three callback overrides are all
 * empty, so nothing follows.
 */
package com.sylemex.zalnovel.legacy;

import android.content.Context;

import api.ZalnovelApiTask;

public final class SaveSettingsTask extends ZalnovelApiTask {

    public SaveSettingsTask(Context context) {
        super(context);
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
