/*
 * Runnable started by DeleteErrorHandler that repeats the device's delete request on the
 * application's shared Volley queue, printing any exception instead of propagating it.
 */
package com.sylemex.sentiolibrary.models;

import database.MainApplication;

public final class DeleteRetryTask implements Runnable {

    public final DeleteErrorHandler handler;

    public DeleteRetryTask(DeleteErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            handler.device.delete(handler.context, MainApplication.instance.getRequestQueue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
