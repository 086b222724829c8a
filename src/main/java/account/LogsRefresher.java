/*
 * Main-thread task that hides the logs screen's loading indicator; the error listener posts it
 * after a failed page load.
 */
package account;

import com.sylemex.zalnovel.user.ZalnovelUserLogsActivity;

public final class LogsRefresher implements Runnable {
    public final UserLogsLoader loader;

    public LogsRefresher(UserLogsLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // Hide the loading indicator
        ZalnovelUserLogsActivity activity = loader.activity;
        // When the loader has no screen, the task does nothing.
        if (activity != null) {
            activity.hideLoading();
        }
    }
}
