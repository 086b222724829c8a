/*
 * Reports a request's outcome into result[0], 1 on success and -1 on error or exception, and then
 * wakes a thread that waits on the same array.
 */
package app.callbacks;

import api.ResultHandler;

public final class SyncCallback extends ResultHandler<String> {

    public final int[] result;

    public SyncCallback(int[] result) {
        this.result = result;
    }

    @Override
    public final void onError(int code, String desc) {
        // A waiter must synchronize on this array and recheck result[0], because notify wakes only
        // one waiting thread.
        synchronized (result) {
            result[0] = -1;
            result.notify();
        }
    }

    @Override
    public final void onSuccess(String value) {
        synchronized (result) {
            result[0] = 1;
            result.notify();
        }
    }

    @Override
    public final void onException(Object e) {
        synchronized (result) {
            result[0] = -1;
            result.notify();
        }
    }
}
