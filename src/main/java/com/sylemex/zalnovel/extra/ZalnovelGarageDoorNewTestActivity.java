/*
 * Builds the garage-door test list from the devices loaded by a DeviceScanReceiver and shows them
 * in a RecyclerView through a DeviceAdapter. Before the first draw, the adapter's detector-row
 * counters are zeroed, its maximum delay is copied from the BeaconManager instance when one
 * exists, and row 0 is refreshed. onDestroy unregisters the helper's receiver from the
 * BroadcastHelper.
 */
package com.sylemex.zalnovel.extra;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import broadcast.BroadcastHelper;
import app.decorations.ListItemDecoration;
import app.decorations.SpacingProvider;
import app.devices.DeviceAdapter;
import app.devices.DeviceScanReceiver;
import app.utilities.AppUtils;

import com.sylemex.everoulibrary.bluetooth.BeaconManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.CustomLinearLayoutManager;

import java.util.ArrayList;

public class ZalnovelGarageDoorNewTestActivity extends ZalnovelActivity {
    public RecyclerView recyclerView;
    public DeviceScanReceiver listHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycler_list);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Garage door test");
        }

        recyclerView = findViewById(R.id.recyclerView);

        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(Color.LTGRAY);
        p.setAntiAlias(true);

        // 10 dp converted to pixels, then truncated to an int for the spacing provider.
        float offset = AppUtils.dpToPx(getApplicationContext(), 10);

        ListItemDecoration.Builder builder = new ListItemDecoration.Builder(this);
        builder.setPaint(p);
        builder.spacing = new SpacingProvider((int) offset);
        recyclerView.addItemDecoration(new ListItemDecoration(builder));
        // Tells the RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.scrollToPosition(0);

        recyclerView.setLayoutManager(layoutManager);

        listHelper = new DeviceScanReceiver(this);

        // Raw list from the helper; the adapter is built directly over it.
        ArrayList devices = listHelper.loadDevices();
        recyclerView.setAdapter(new DeviceAdapter(this, devices));

        DeviceAdapter adapter = (DeviceAdapter) recyclerView.getAdapter();
        // The device counters of the detector row (total, listening, paused) are reset before the
        // first item is redrawn, so it starts with clean values.
        adapter.totalDevices = 0;
        adapter.listeningDevices = 0;
        adapter.pausedDevices = 0;

        // The largest scan-result delay seen by the beacon detector (nanoseconds, kept by the
        // shared BeaconManager). When the detector has not run yet there is no instance and the
        // adapter default (0) stays.
        BeaconManager beaconManager;
        synchronized (BeaconManager.instanceLock) {
            // The instance is copied under the lock, so the null check and the read below use the
            // same reference.
            beaconManager = BeaconManager.instance;
        }
        if (beaconManager != null) {
            adapter.maxDelayNanos = beaconManager.maxDelay;
        }
        // Only row 0 is redrawn, since only the detector values were changed.
        adapter.notifyItemChanged(0);

        // The list is filled synchronously above, so the progress bar is hidden as soon as
        // onCreate reaches this point.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public final void onDestroy() {
        DeviceScanReceiver listHelper = this.listHelper;
        // Unregisters the helper's receiver through the BroadcastHelper of the helper's activity,
        // so it stops getting broadcasts after this screen closes.
        BroadcastHelper.getInstance(listHelper.activity).unregisterReceiver(listHelper.receiver);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
