/*
 * When the endless-scroll base asks for more, this requests the next page of user logs and adds a
 * loading row to the adapter while the request runs.
 */
package account;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.widgets.EndlessScrollListener;
import com.sylemex.zalnovel.user.ZalnovelUserLogsActivity;

public final class UserLogsScrollListener extends EndlessScrollListener {

    public final ZalnovelUserLogsActivity activity;

    public UserLogsScrollListener(ZalnovelUserLogsActivity activity, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.activity = activity;
    }

    @Override
    public void loadMore(int nextPage) {
        // Only positive page numbers start a request; zero or less does nothing.
        if (nextPage > 0) {
            activity.logsLoader.loadLogs(nextPage);

            UserLogAdapter adapter = (UserLogAdapter) activity.recyclerView.getAdapter();
            adapter.addLoadingRow();
        }
    }

}
