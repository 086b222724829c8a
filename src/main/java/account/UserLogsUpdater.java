/*
 * Main-thread task that applies one loaded page of logs to the logs screen. The first page creates
 * the adapter and the endless scroll listener, and later pages append to the existing adapter.
 * Both paths store the page and the current item count in the scroll listener, then clear its
 * loading flag.
 */
package account;

import androidx.recyclerview.widget.RecyclerView;

import app.widgets.EndlessScrollListener;

import com.sylemex.zalnovel.user.ZalnovelUserLogsActivity;

import java.util.List;

public final class UserLogsUpdater implements Runnable {
    public final UserLogsLoader loader;
    public final List logs;
    public final int page;

    public UserLogsUpdater(UserLogsLoader loader, List logs, int page) {
        this.loader = loader;
        this.logs = logs;
        this.page = page;
    }

    @Override
    public final void run() {
        ZalnovelUserLogsActivity activity = loader.activity;
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        // Construct adapter if doesn't exist
        if (adapter == null) {
            // The adapter gets this page's list and the intent's "my_position" flag, which is
            // false when absent.
            activity.recyclerView.setAdapter(new UserLogAdapter(activity, activity.user, logs,
                    activity.getIntent().getBooleanExtra("my_position", false)));
            activity.hideLoading();
            // The scroll listener is created only once, together with the adapter, so later pages
            // reuse the same listener.
            activity.locationSharer = new UserLogsScrollListener(activity, activity.layoutManager);
            EndlessScrollListener scrollListener = activity.locationSharer;
            scrollListener.page = page;
            scrollListener.previousTotal = scrollListener.layoutManager.getItemCount();
            scrollListener.loading = false;
            activity.recyclerView.addOnScrollListener(activity.locationSharer);
        } else {
            UserLogAdapter logAdapter = (UserLogAdapter) adapter;
            logAdapter.items.addAll(logs);
            // The loading row is dropped before notifyDataSetChanged redraws the whole list with
            // the appended items.
            logAdapter.hasLoadingRow = false;
            logAdapter.notifyDataSetChanged();
            EndlessScrollListener scrollListener = activity.locationSharer;
            scrollListener.page = page;
            scrollListener.previousTotal = scrollListener.layoutManager.getItemCount();
            scrollListener.loading = false;
        }
    }
}
