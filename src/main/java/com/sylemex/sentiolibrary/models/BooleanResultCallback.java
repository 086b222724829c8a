/*
 * Adapts a ResultHandler to a blocking caller. Every outcome writes result[0], using the Boolean
 * on success and false on an error or exception, and then releases done, so a thread that acquires
 * the semaphore can read the value.
 */
package com.sylemex.sentiolibrary.models;

import api.ResultHandler;

import java.util.concurrent.Semaphore;

public final class BooleanResultCallback extends ResultHandler {
    public final boolean[] result;
    public final Semaphore done;

    public BooleanResultCallback(boolean[] result, Semaphore done) {
        this.result = result;
        this.done = done;
    }
    @Override
    public final void onError(int code, String message) {
        result[0] = false;

        try {
            done.release();
        } catch (Exception e) {}
    }
    @Override
    public final void onSuccess(Object param) {
        Boolean success = (Boolean) param;

        // The write comes before the release, so a thread returning from acquire sees it.
        result[0] = success;

        try {
            done.release();
        } catch (Exception e) {}
    }
    @Override
    public final void onException(Object response) {
        result[0] = false;

        try {
            done.release();
        } catch (Exception e) {}
    }
}
