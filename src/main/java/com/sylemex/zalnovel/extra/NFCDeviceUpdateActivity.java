package com.sylemex.zalnovel.extra;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;
import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;
import java.util.HashMap;

import app.devices.DeviceController;
import app.devices.DeviceView;
import app.devices.NfcDeviceAdapter;
import device.ui.ConnectingDialogFragment;

/**
 * Developer screen for the NFC card lists of the current location's devices: each row downloads
 * the device's list from the server and keeps it on the phone (device/nfc/list), sends the kept
 * list to the device, or clears it. A row shows when its list was last downloaded.
 */
public class NFCDeviceUpdateActivity extends ZalnovelActivity implements DeviceView {

    // The rows' actions run through the controller; presenter and deviceController are the same.
    public DeviceController presenter;
    public DeviceController deviceController;
    public ConnectingDialogFragment loadingDialog;
    public ConnectingDialogFragment progressDialog;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * Device uid to the datetime its list was last downloaded. The adapter is given this same map,
     * so changes show after notifyDataSetChanged.
     */
    public final HashMap<String, String> lastSync = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nfc_device_update);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.nfc_device_update_title));
        }

        this.deviceController = new DeviceController(this);
        this.presenter = this.deviceController;
        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.progressBar = findViewById(R.id.progressBar);

        // Only the current location's devices whose NFC list support is not NOT_SUPPORTED are
        // listed; with no current location the list is empty.
        new Thread(() -> {
            ArrayList<Device> devices = new ArrayList<>();
            Location location = Location.getLocation(getApplicationContext());
            if (location != null) {
                for (Device device : location.getDevices(getApplicationContext())) {
                    if (device.supportsNFCListUpdate() != DeviceInfo.SupportLevel.NOT_SUPPORTED) {
                        devices.add(device);
                    }
                }
            }
            HashMap<String, String> saved = this.deviceController.lastSyncQuery.lastSyncByDevice(getApplicationContext());
            runOnUiThread(() -> {
                this.progressBar.setVisibility(View.GONE);
                // The map is filled in place because it is final and is the one handed to the
                // adapter.
                this.lastSync.clear();
                this.lastSync.putAll(saved);
                this.recyclerView.setAdapter(new NfcDeviceAdapter(this, devices, this.lastSync));
            });
        }).start();
    }

    /**
     * The list of device uid was downloaded and kept at datetime.
     */
    public final void updateDevice(String uid, String datetime) {
        // Only forwards to startUpdate.
        startUpdate(uid, datetime);
    }

    /**
     * Shows the datetime of the list kept for the device; null when the kept list was cleared.
     */
    public final void startUpdate(String uid, String datetime) {
        // A null datetime removes the entry, so the row shows no download time.
        if (datetime == null) {
            this.lastSync.remove(uid);
        } else {
            this.lastSync.put(uid, datetime);
        }
        // The adapter is null until the loading thread finishes; a result arriving earlier is kept
        // in lastSync and shown once the adapter is created.
        if (this.recyclerView.getAdapter() != null) {
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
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
