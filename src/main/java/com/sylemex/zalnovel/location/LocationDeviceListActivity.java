/*
 * Reads the current location's devices matching the starting intent on a background thread, then
 * posts them to the main thread, which fills the list with their names. The devices field and the
 * list rows are built in the same order, so a tapped position picks its device, which is returned
 * under "selected_device".
 */
package com.sylemex.zalnovel.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.location.LocationDeviceListHolder;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one device of the current location. The starter names the device types to list
 * ("device_types", a Device.DeviceType array) or asks for the devices that work as beacons
 * ("beacon_devices"); the picked device goes back under "selected_device" with RESULT_OK.
 */
public class LocationDeviceListActivity extends ZalnovelActivity {
    public LocationDeviceListHolder presenter;
    public ListView listView;
    /**
     * Keeps the same order as the list rows and is only replaced on the main thread, in
     * showDevices.
     */
    public final ArrayList<Device> devices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_device_list);
        super.onCreate(savedInstanceState);
        setTitle(R.string.location_device_list_title);

        this.presenter = new LocationDeviceListHolder(this);
        this.listView = findViewById(R.id.listViewLocationDevices);
        // position indexes devices directly, which holds because the adapter is built from this
        // list in order.
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra("selected_device", this.devices.get(position));
            setResult(RESULT_OK, result);
            finish();
        });

        final Intent intent = getIntent();
        // The database read stays off the main thread; the result is posted to the main looper
        // because the views are touched only there.
        new Thread(() -> {
            final List<Device> found = loadDevices(intent);
            new Handler(Looper.getMainLooper()).post(() -> showDevices(found));
        }).start();
    }

    /** Reads the matching devices of the current location from the local database. */
    private List<Device> loadDevices(Intent intent) {
        ArrayList<Device> found = new ArrayList<>();
        Location location = Location.getLocation(this);
        // With no current location an empty list is returned and the empty text is shown.
        if (location == null) {
            return found;
        }
        // device_types takes precedence over beacon_devices when both are given; devices are
        // appended type by type in array order, so a type named twice lists its devices twice.
        if (intent.hasExtra("device_types")) {
            Object[] types = (Object[]) intent.getSerializableExtra("device_types");
            if (types != null) {
                for (Object type : types) {
                    found.addAll(location.getDevicesByType(this, (Device.DeviceType) type));
                }
            }
        } else {
            // Without the flag the check passes for every device, so all are listed.
            boolean beaconsOnly = intent.getBooleanExtra("beacon_devices", false);
            for (Device device : location.getDevices(this)) {
                if (!beaconsOnly || device.beacon) {
                    found.add(device);
                }
            }
        }
        return found;
    }

    private void showDevices(List<Device> found) {
        this.devices.clear();
        this.devices.addAll(found);
        ArrayList<String> names = new ArrayList<>();
        for (Device device : this.devices) {
            names.add(device.desc);
        }
        this.listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The empty text shows only when no device matched.
        findViewById(R.id.tvLocationDevicesEmpty).setVisibility(this.devices.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
