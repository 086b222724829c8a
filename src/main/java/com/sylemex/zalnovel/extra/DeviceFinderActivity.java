/*
 * Developer screen that loads every device of every location on a worker thread, keeps them in
 * allDevices and shows a filtered copy in a RecyclerView. Each edit of the search field calls
 * filter, which rebuilds the matching list and swaps it into the adapter. The filter runs on the
 * UI thread, both from the text watcher and after loading, so allDevices is only read and written
 * there. Up navigation closes the screen.
 */
package com.sylemex.zalnovel.extra;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;
import java.util.Locale;

import app.devices.DeviceListAdapter;

/**
 * Developer screen: finds a device of any of the user's locations by its name or Bluetooth id;
 * a row opens the device.
 */
public class DeviceFinderActivity extends ZalnovelActivity {

    public RecyclerView recyclerView;
    public EditText searchText;
    public final ArrayList<Device> allDevices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_finder);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.device_finder_title));
        }

        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is set here because filter casts the current adapter and writes into
        // it, and it can run before loading finishes.
        this.recyclerView.setAdapter(new DeviceListAdapter(this, new ArrayList<>()));
        this.searchText = findViewById(R.id.editTextSearch);
        this.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        // The locations are read on a worker thread, and the results are handed to the UI thread
        // before they touch allDevices or the view.
        new Thread(() -> {
            ArrayList<Device> devices = new ArrayList<>();
            for (Location location : Location.getLocations(getApplicationContext())) {
                devices.addAll(location.getDevices(getApplicationContext()));
            }
            runOnUiThread(() -> {
                this.allDevices.clear();
                this.allDevices.addAll(devices);
                // The filter is run again with the current text, so anything typed while loading
                // was still running applies to the loaded list.
                filter(this.searchText.getText().toString());
            });
        }).start();
    }

    /**
     * Shows the devices whose name or Bluetooth id contains the text (all of them for no text).
     */
    public final void filter(String query) {
        // Matching ignores case and surrounding spaces. For example, " AB " becomes "ab", which
        // matches a device described as "Lab 1" or one whose Bluetooth id contains "ab". Blank
        // text keeps every device.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        ArrayList<Device> found = new ArrayList<>();
        for (Device device : this.allDevices) {
            // A null description or Bluetooth id counts as an empty string, so it never matches
            // unless the needle is empty.
            String name = device.desc == null ? "" : device.desc.toLowerCase(Locale.ROOT);
            String bluetoothId = device.getBluetoothId() == null ? "" : device.getBluetoothId().toLowerCase(Locale.ROOT);
            if (needle.isEmpty() || name.contains(needle) || bluetoothId.contains(needle)) {
                found.add(device);
            }
        }
        DeviceListAdapter adapter = (DeviceListAdapter) this.recyclerView.getAdapter();
        adapter.devices = found;
        adapter.notifyDataSetChanged();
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
