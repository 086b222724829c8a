/*
 * Shows a device's log entries in a RecyclerView with an optional loading row at the end. The
 * constructor fills the list with UidJsonModel objects from the first JSON page, and addLogs
 * appends LogEntry objects from later pages, clears loadingMore and announces the change.
 * getItemCount, getItemViewType and onBindViewHolder all read logs and loadingMore, so changes to
 * either must be followed by a matching notification.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ZalnovelDeviceLogsActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.LogEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import device.ui.DeviceViewHolder;

public final class DeviceLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true and the list is not empty, one extra row at the end is counted and shown as the
     * loading row.
     */
    public boolean loadingMore;

    public final ArrayList logs;
    public final Context context;
    public final Device device;

    private static final int ITEM_TYPE_LOG = 0;
    private static final int ITEM_TYPE_LOADING = 1;

    public DeviceLogsAdapter(ZalnovelDeviceLogsActivity context, Device device, JSONArray result) {
        super();
        this.context = context;
        logs = new ArrayList<>();
        this.device = device;

        int i;
        if (result.length() > 0) {
            //noinspection EmptyCatchBlock
            try {
                result.getJSONObject(0).getString("log_id");
            } catch (JSONException e) {
            }
        }
        // optJSONObject gives null for an element that is not an object, and that null is passed
        // on to UidJsonModel.
        for (i = 0; i < result.length(); i++) {
            final JSONObject json = result.optJSONObject(i);
            logs.add(new UidJsonModel(json, device));

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM_TYPE_LOG:
                // With an empty list the single row counted by getItemCount binds to nothing and
                // keeps its inflated look.
                if (!logs.isEmpty()) {
                    LogEntry beacon;
                    beacon = (LogEntry) (logs.get(position));
                    beacon.bindView(context, (DeviceViewHolder) holder);
                }
                break;
            case ITEM_TYPE_LOADING:
                return;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: logs empty and loadingMore true gives getItemCount 1, so position 0 equals 1 -
        // 1 and becomes the loading row; with loadingMore false the same position is a log row
        // with nothing to bind.
        if (loadingMore && position == getItemCount() - 1) {
            return ITEM_TYPE_LOADING;
        }
        return ITEM_TYPE_LOG;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOG) {
            return new DeviceViewHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_row, parent, false));
        } else {
            return new LoadingHolder(android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the RecyclerView never shows zero rows.
        if (logs.isEmpty()) {
            return 1;
        } else {
            // Example: 20 logs with loadingMore set gives 21 rows, the last being the loading row.
            return logs.size() + (loadingMore ? 1 : 0);
        }
    }

    public void addLogs(JSONArray result) {
        int count;
        int rows;
        int i;
        // The new entries go after the old ones. The row shown after those (the placeholder of an
        // empty list, or the loading row) goes, and the rows shown now come in its place.
        count = logs.size();
        rows = getItemCount();
        if (logs.size() == 0) {
            try {
                result.getJSONObject(0).getString("log_id");
            } catch (JSONException e) {
            }
        }
        for (i = 0; i < result.length(); i++) {
            final JSONObject json = result.optJSONObject(i);
            final LogEntry entry = new LogEntry();
            entry.fillFromJson(json);
            Device owner = DeviceLogsAdapter.this.device;
            if (owner != null) {
                // Each appended entry is tagged with the adapter's device uid (the entry's uid,
                // as the location log reads it), unless the device is null.
                entry.uid = owner.uid;
            }
            logs.add(entry);
        }
        // Cleared before the insert count is taken, so the loading row is not among the inserted
        // rows. Example: 20 logs, loadingMore true and 10 new entries give count 20 and rows 21;
        // one row is removed at 20, and 30 - 20 = 10 rows are inserted at 20.
        loadingMore = false;
        notifyItemRangeRemoved(count, rows - count);
        notifyItemRangeInserted(count, getItemCount() - count);
    }

    /**
     * Holder for the loading row; binding leaves it untouched.
     */
    public static final class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
