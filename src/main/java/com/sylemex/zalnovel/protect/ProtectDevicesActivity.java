/*
 * Lists a location's devices for the protection alerts screen. onCreate builds DeviceAccessState
 * and styles the list and progress bar. Each onResume reloads on a worker thread: it picks the
 * location named by "loc_uid" when "type" is 1, otherwise the current one, and collects its
 * devices. The result is posted back to showDevices on the main thread. showDevices replaces the
 * contents of the presenter's device list and sets a fresh DeviceAccessAdapter.
 */
package com.sylemex.zalnovel.protect;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

import app.protect.DeviceAccessAdapter;
import app.protect.DeviceAccessState;

/**
 * The devices of a location split into those that notify while it is protected and those that
 * do not; moving a device between the two sends its notification flag. "type" 0 is the current
 * location (from the protection settings); type 1 comes from a watch's settings with "uid" and
 * "loc_uid", and shows the devices of that location.
 */
public class ProtectDevicesActivity extends ZalnovelActivity {

    public static final int NONE = 0;

    public DeviceAccessState presenter;
    public ListView listView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protect_devices);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.protect_alerts));
        }

        this.presenter = new DeviceAccessState(this);
        this.listView = findViewById(R.id.listView);
        // A transparent selector keeps rows from highlighting when tapped.
        this.listView.setSelector(android.R.color.transparent);
        this.listView.setCacheColorHint(getColor(android.R.color.transparent));
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.getIndeterminateDrawable().setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.progressBar.setVisibility(View.VISIBLE);
        // The extras are read on the main thread before the worker starts. Any type other than 1
        // ignores "loc_uid", and type 1 without "loc_uid" also falls back to the current location.
        String locationUid = getIntent().getIntExtra("type", 0) == 1 ? getIntent().getStringExtra("loc_uid") : null;
        new Thread(() -> {
            Location location = locationUid != null
                    ? Location.getLocation(getApplicationContext(), locationUid)
                    : Location.getLocation(getApplicationContext());
            ArrayList<Device> devices = new ArrayList<>();
            // When no location is found, the list is drawn empty instead of the progress bar being
            // left spinning.
            if (location != null) {
                devices.addAll(location.getDevices(getApplicationContext()));
            }
            runOnUiThread(() -> showDevices(devices));
        }).start();
    }

    public final void showDevices(ArrayList<Device> devices) {
        this.progressBar.setVisibility(View.GONE);
        // The presenter's list keeps its identity; only its contents are replaced by the new load.
        this.presenter.devices.clear();
        this.presenter.devices.addAll(devices);
        this.listView.setAdapter(new DeviceAccessAdapter(this, devices));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
