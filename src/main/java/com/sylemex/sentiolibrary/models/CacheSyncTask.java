/*
 * Runnable that calls device.cacheSync with the stored context on whatever thread runs it; an
 * interruption ends the run after printing the stack trace.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

public final class CacheSyncTask implements Runnable {
    public final Device device;
    public final Context context;

    public CacheSyncTask(final Context context, final Device device) {
        this.device = device;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            this.device.cacheSync(this.context);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }
}
