package com.sylemex.zalnovel.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.location.ActionTask;
import app.location.DeviceStateMap;
import app.location.LocationKitActivityRef;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;

/**
 * Devices of a room ("room" extra), a category ("category") or a kit ("device_type"), started from
 * the home screen's buttons with the user's role in "permission_type". Devices of one kit are
 * grouped; each card runs its quick actions through the presenter (ActionTask), and the last row
 * adds a device when the role allows it.
 */
public class LocationKitDevicesActivity extends ZalnovelActivity implements LocationKitActivityRef, SwipeRefreshLayout.OnRefreshListener {
    /**
     * onActivityResult refreshes after both requests, whatever their result.
     */
    public static final int REQUEST_SCAN_DEVICE = 602;
    public static final int REQUEST_ROOM_SETTINGS = 603;

    public ActionTask presenter;
    public ExpandableListView expandableList;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_kit_devices);
        super.onCreate(savedInstanceState);

        this.presenter = new ActionTask(this);
        setTitle(this.presenter.getTitle());

        this.expandableList = findViewById(R.id.expandableListKitDevices);
        this.swipeRefresh = findViewById(R.id.swipe_container);
        this.swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is read again from the database on every return, so changes made in a device
        // screen show here.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // reload runs off the main thread, so anything it changes on screen has to be posted to
        // the main looper.
        new Thread(() -> this.presenter.reload()).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver was never registered; that is the case
            // caught here.
            unregisterReceiver(this.presenter.deviceChangeReceiver);
        } catch (Exception e) {
            // not registered when no list was built
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A room's list offers its settings (name and background picture).
        if (this.presenter.room != null) {
            // Only a room's list gets this menu; category and kit lists have no settings item.
            getMenuInflater().inflate(R.menu.location_kit_devices, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_room_settings) {
            Intent intent = new Intent(this, RoomSettingsActivity.class);
            intent.putExtra("room", this.presenter.room);
            startActivityForResult(intent, REQUEST_ROOM_SETTINGS);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the device scan to add a device; parent is the kit the new device joins, or null for
     * a device of its own.
     */
    public final void openScanDevice(Device parent) {
        Intent intent = new Intent(this, ScanDeviceActivity.class);
        if (parent != null) {
            // "kit" is set only for a device that joins a kit; without it the scan adds a device
            // of its own.
            intent.putExtra("kit", parent);
        }
        startActivityForResult(intent, REQUEST_SCAN_DEVICE);
    }

    /**
     * Ends the progress of one action button of device's card once its action finished or failed.
     */
    public final void collapseGroup(DeviceCardView.ActionButtonId button, Device device) {
        // There is no adapter before the first reload has built the list.
        if (this.expandableList.getExpandableListAdapter() == null) {
            return;
        }
        DeviceStateMap adapter = (DeviceStateMap) this.expandableList.getExpandableListAdapter();
        // Row state is keyed by uid; for an unknown device the list is only redrawn.
        DeviceStateMap.DeviceRowState state = adapter.deviceStates.get(device.uid);
        if (state != null) {
            switch (button) {
                case ONE:
                    state.firstButtonReady = false;
                    break;
                case TWO:
                    state.secondButtonReady = false;
                    break;
                // Any button other than ONE and TWO clears the third button.
                default:
                    state.thirdButtonReady = false;
                    break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ROOM_SETTINGS && resultCode == RESULT_OK && data != null && data.hasExtra("room")) {
            // The returned room replaces the presenter's copy so the title and the reload use the
            // new name.
            this.presenter.room = data.getParcelableExtra("room");
            setTitle(this.presenter.getTitle());
        }
        // Runs for every result, cancelled ones included, so a scan that added a device shows it.
        onRefresh();
    }
}
