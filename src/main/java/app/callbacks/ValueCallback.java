/*
 * Receives counts of tries, successes and errors plus a finished flag.
 */
package app.callbacks;

public interface ValueCallback {
    void onResult(long tries, long successes, long errors, boolean finished);
}
