/*
 * Single-method callback that receives an exception reported by its caller.
 */
package app.event;

public interface ErrorHandler {
    void onError(Exception e);
}
