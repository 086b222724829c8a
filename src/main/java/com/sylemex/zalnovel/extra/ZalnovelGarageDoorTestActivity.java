/*
 * Shows the beacon devices loaded by a BeaconScanController in a RecyclerView through a
 * GarageDoorTestAdapter. Row 0 of the adapter holds the scanning and recognition state, and the
 * rows after it follow the device list. markBeaconFound marks the device with a given Bluetooth id
 * as found and refreshes its row. onDestroy detaches the controller's event listener from its
 * BeaconManager, and its state listener from that manager's active ActivityRecognitionManager.
 */
package com.sylemex.zalnovel.extra;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.ActivityRecognitionManager;
import app.decorations.ListItemDecoration;
import app.decorations.SpacingProvider;
import app.devices.BeaconScanController;
import app.devices.GarageDoorTestAdapter;
import app.utilities.AppUtils;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.CustomLinearLayoutManager;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.models.Device;

import java.util.ArrayList;
import java.util.Iterator;

public class ZalnovelGarageDoorTestActivity extends ZalnovelActivity {
    public RecyclerView recyclerView;
    public BeaconScanController beaconHelper;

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

        float offset = AppUtils.dpToPx(getApplicationContext(), 10);

        ListItemDecoration.Builder builder = new ListItemDecoration.Builder(this);
        builder.setPaint(p);
        builder.spacing = new SpacingProvider((int) offset);
        recyclerView.addItemDecoration(new ListItemDecoration(builder));
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.scrollToPosition(0);

        recyclerView.setLayoutManager(layoutManager);

        beaconHelper = new BeaconScanController(this);

        ArrayList<Device> devices = beaconHelper.loadBeaconDevices();
        GarageDoorTestAdapter adapter = new GarageDoorTestAdapter(this, devices);

        // The scanning and running values are copied once, at creation; this code does not keep
        // them in sync afterwards.
        adapter.scanning = BeaconManager.getInstance(this).scanning;
        adapter.lastChangeTime = 0;
        adapter.notifyItemChanged(0);
        adapter.running = ActivityRecognitionManager.getInstance(this).isRemoving();
        adapter.notifyItemChanged(0);
        // The adapter is attached after its fields are set, so the first bind already sees them.
        recyclerView.setAdapter(adapter);

        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Walks the adapter's list for the first device whose Bluetooth id equals bluetoothId. It
     * stores the string "true" as that device's major and the RSSI text as its minor when one is
     * given, then redraws only that row. If no device matches, nothing changes, and any exception,
     * such as a listed device with a null id, is swallowed.
     */
    public final void markBeaconFound(String bluetoothId, Integer rssi) {
        GarageDoorTestAdapter adapter = (GarageDoorTestAdapter) recyclerView.getAdapter();

        try {
            Iterator<Device> iterator = adapter.devices.iterator();
            // Adapter positions are offset by one from the device list
            int position = 1;

            while (iterator.hasNext()) {
                Device device = iterator.next();

                // The device's id is the receiver of equals, so a null bluetoothId argument simply
                // fails to match.
                if (device.getBluetoothId().equals(bluetoothId)) {
                    device.setMajor(String.valueOf(true));

                    if (rssi != null)
                        device.setMinor(rssi.toString());

                    // The third device in the list, for example, is redrawn at position 3.
                    adapter.notifyItemChanged(position);
                    return;
                }

                position++;
            }
        } catch (Exception e) {}
    }

    @Override
    public final void onDestroy() {
        BeaconScanController beaconHelper = this.beaconHelper;
        BeaconManager beaconManager = beaconHelper.beaconManager;

        // Both listener removals are skipped when the manager, or its active session, is null.
        if (beaconManager != null) {
            beaconManager.listeners.remove(beaconHelper.eventListener);
            ActivityRecognitionManager recognitionManager = beaconManager.activeSession;

            if (recognitionManager != null) {
                recognitionManager.listeners.remove(beaconHelper.stateListener);
            }
        }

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
