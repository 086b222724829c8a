/*
 * An API task whose request-failed, error-response and location-cache hooks are all empty, so any
 * outcome reaching these hooks is ignored.
 */
package app.callbacks;

import android.content.Context;

import api.ZalnovelApiTask;

public final class SilentDeviceCallback extends ZalnovelApiTask {
    @Override
    public final void onRequestFailed() {
    }

    @Override
    public final void handleErrorResponse(String response) {
    }

    @Override
    public final void cacheLocationResponse(String response) {
    }

    public SilentDeviceCallback(Context ctx) {
        super(ctx);
    }
}
