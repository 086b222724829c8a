package com.sylemex.zalnovel.devices;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DeviceLogsAdapter;
import app.callbacks.LogAdapter;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import util.HeaderUtils;

/**
 * Event log of a device ("uid" extra). With "video_logs" only the entries with a recording are
 * listed, between a from and a to date picked in the list's header rows (LogAdapter,
 * TimeSetListener2/3 call fetchLogsInRange). Otherwise the log is paged (DeviceLogsAdapter) and
 * the next page loads when the end of the list is reached. "code" 1 (from the protect menu) lists
 * the protect entries of the current location.
 *
 * The log rows come from the location log (location/log) filtered on the device; the answer
 * carries "logs" and the offset of the next page in "next".
 */
public class ZalnovelDeviceLogsActivity extends ZalnovelActivity {
    public Device device;
    public boolean videoLogs;
    public int code;
    public RecyclerView recyclerView;
    /** Offset of the next page, or -1 when there is none. */
    public int nextOffset;
    public boolean loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_logs);
        super.onCreate(savedInstanceState);

        String uid = getIntent().getStringExtra("uid");
        this.videoLogs = getIntent().getBooleanExtra("video_logs", false);
        this.code = getIntent().getIntExtra("code", 0);
        if (uid != null) {
            this.device = Device.getDevice(this, uid);
        }
        // Code 1 may run without a device. It then lists the current location's protect entries.
        if (this.device != null) {
            setTitle(this.device.desc);
        } else if (this.code != 1) {
            // Without its device there is nothing to list.
            finish();
            return;
        }

        this.recyclerView = findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        // Only the plain log is paged. The video list is replaced on each range search.
        if (!this.videoLogs) {
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    RecyclerView.Adapter adapter = view.getAdapter();
                    // The request runs only if none is in flight, a next page exists and the last
                    // row is visible. onScrolled fires on every scroll step, so the loading check
                    // keeps one page from being requested twice.
                    if (adapter instanceof DeviceLogsAdapter && !loading && nextOffset >= 0
                            && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                        DeviceLogsAdapter logsAdapter = (DeviceLogsAdapter) adapter;
                        // A loading row is shown at the end of the list while the next page is
                        // fetched.
                        logsAdapter.loadingMore = true;
                        logsAdapter.notifyItemInserted(logsAdapter.getItemCount() - 1);
                        fetchLogs(nextOffset, null, null);
                    }
                }
            });
        }
        // fetchLogs sets loading before returning, so no scroll can request a page ahead of this
        // first one.
        fetchLogs(0, null, null);
    }

    /** Lists the video entries between from and to ("yyyy-MM-dd HH:mm:00", local time). */
    public final void fetchLogsInRange(String from, String to) {
        fetchLogs(0, from, to);
    }

    private void fetchLogs(final int offset, final String from, final String to) {
        this.loading = true;
        Location location = Location.getLocation(this);
        StringBuilder url = new StringBuilder(getString(R.string.api_url)).append("/api/1.0/location/log?loc_uid=");
        // The device's location wins over the current location. With neither, loc_uid is sent
        // empty.
        url.append(encode(this.device != null ? this.device.locUid : (location != null ? location.uid : "")));
        url.append("&offset=").append(offset);
        if (this.code == 1) {
            url.append("&protect=1&group=1");
        }
        if (this.device != null) {
            url.append("&device_uid=").append(encode(this.device.uid));
        }
        if (this.videoLogs) {
            url.append("&video=1");
            if (from != null) {
                url.append("&from=").append(encode(from));
            }
            if (to != null) {
                url.append("&to=").append(encode(to));
            }
        }
        final Context context = this;
        // Method 0 is a Volley GET.
        JsonObjectRequest request = new JsonObjectRequest(0, url.toString(), null,
                (Response.Listener<JSONObject>) response -> showLogs(offset, response, from, to),
                error -> {
                    // Clearing loading lets the next scroll retry the same page, because
                    // nextOffset is unchanged.
                    this.loading = false;
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                HeaderUtils.appendAuthorization(context, new StringBuilder("Basic "), headers, "Authorization");
                return headers;
            }
        };
        ZalnovelAPP.instance.enqueue(request);
    }

    /**
     * Offset 0, or an adapter that is not a DeviceLogsAdapter, replaces the list. Any other page
     * is appended.
     */
    private void showLogs(int offset, JSONObject response, String from, String to) {
        this.loading = false;
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        JSONArray logs = response.optJSONArray("logs");
        if (logs == null) {
            logs = new JSONArray();
        }
        // A missing "next" gives -1, which stops the paging.
        this.nextOffset = response.optInt("next", -1);
        if (this.videoLogs) {
            LogAdapter adapter = new LogAdapter(this, this.device, logs);
            // The dates are kept on the adapter so the header rows show the range searched.
            adapter.fromDate = from;
            adapter.toDate = to;
            this.recyclerView.setAdapter(adapter);
        } else if (offset == 0 || !(this.recyclerView.getAdapter() instanceof DeviceLogsAdapter)) {
            this.recyclerView.setAdapter(new DeviceLogsAdapter(this, this.device, logs));
        } else {
            ((DeviceLogsAdapter) this.recyclerView.getAdapter()).addLogs(logs);
        }
        // An empty page ends the paging.
        if (logs.length() == 0) {
            this.nextOffset = -1;
        }
    }

    /**
     * A null value becomes an empty parameter. Java always supports UTF-8, so the catch is not
     * reached. For example, in "yyyy-MM-dd HH:mm:00" the space becomes "+" and each ":" becomes
     * "%3A".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
