/*
 * Runs a deferred screen exit: it records the held screen with the false flag at the stored
 * timestamp, clears the service's current screen, and then tells the service client there is no
 * screen.
 */
package app.measurement;

public final class DelayedEventTask implements Runnable {
    public final ShowErrorRunnable service;
    public final ShowFailureRunnable failureTask;
    public final long timestamp;

    public DelayedEventTask(ShowErrorRunnable ShowErrorRunnable, ShowFailureRunnable ShowFailureRunnable, long timestamp) {
        this.service = ShowErrorRunnable;
        this.failureTask = ShowFailureRunnable;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        ShowErrorRunnable ShowErrorRunnable = this.service;
        ShowFailureRunnable ShowFailureRunnable = this.failureTask;
        long timestamp = this.timestamp;
        ShowErrorRunnable.recordScreen(ShowErrorRunnable, ShowFailureRunnable, false, timestamp);
        // Cleared after recording, so later tasks see no current screen; the ClientScreenTask
        // built with null below reports the same empty state to the client.
        ShowErrorRunnable.currentScreen = null;
        ServiceClient client = ShowErrorRunnable.serviceClient();
        client.ensureReady();
        client.ensureStarted();
        client.submit(new ClientScreenTask(client, null, 0));
    }
}
