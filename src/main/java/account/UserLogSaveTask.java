/*
 * Runs on a worker thread. It resolves an address for each log entry in one page, then gives the
 * page and the next page number to the logs loader.
 */
package account;

import com.sylemex.sentiolibrary.models.LogEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UserLogSaveTask implements Runnable {

    public final UserLogsResponseListener owner;

    public final List<LogEntry> logs;
    public final int nextPage;

    public UserLogSaveTask(UserLogsResponseListener owner, ArrayList<LogEntry> logs, int nextPage) {
        this.owner = owner;
        this.logs = logs;
        this.nextPage = nextPage;
    }

    @Override
    public void run() {
        for (LogEntry log : logs) {
            try {
                // A failure on one entry is printed and skipped, so the other entries are still
                // resolved and the page is still delivered.
                AddressResolver.resolveAddress(owner.loader, log);
            } catch (IOException | IllegalArgumentException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        UserLogsLoader updater = owner.loader.loader;
        updater.notifyUpdate(logs, nextPage);
    }

}
