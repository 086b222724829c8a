/*
 * Delivers a result to a ValueCallback when run by reading element 0 of each array at that moment.
 * Values written into the arrays after construction but before run() are therefore what the
 * callback receives.
 */
package app.callbacks;

public final class CallbackRunnable implements Runnable {
    public final ValueCallback callback;
    public final boolean flags[];
    public final long values[];
    public final long values0[];
    public final long values1[];

    public CallbackRunnable(ValueCallback callback, long values[], long values0[], long values1[], boolean flags[]) {
        this.callback = callback;
        this.values = values;
        this.values0 = values0;
        this.values1 = values1;
        this.flags = flags;
    }

    @Override
    public void run() {
        callback.onResult(values[0],values0[0], values1[0], flags[0]);
    }
}
