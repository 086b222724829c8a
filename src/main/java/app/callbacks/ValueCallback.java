package app.callbacks;

public interface ValueCallback {
    /**
     * This receives the three values and flag taken from CallbackRunnable.
     */
    void onResult(long v1, long v2, long v3, boolean v4);
}
