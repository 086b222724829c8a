package com.sylemex.zalnovel.extra;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.models.Location;

import java.util.LinkedList;

import app.devices.GeofenceCallbackHolder;
import app.devices.GeofenceListAdapter;

/**
 * Developer screen: the user's locations and their geofences, whether the phone is inside each,
 * with buttons to force entering or leaving a zone.
 */
public class GeofenceListActivity extends ZalnovelActivity {

    public GeofenceCallbackHolder presenter;
    // A ListView (GeofenceListAdapter is a BaseAdapter); helpers read it under this name.
    public ListView recyclerView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_geofence_list);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.geofence_list_title));
        }

        this.presenter = new GeofenceCallbackHolder(this);
        this.recyclerView = findViewById(R.id.listView);
        this.progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the list reflects zones entered or left while another
        // screen was in front.
        this.progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // The geofences the app registers: one for each location with coordinates.
            LinkedList geofences = new LinkedList();
            for (Location location : DatabaseManager.getInstance(getApplicationContext()).getLocations(new Location())) {
                Object geofence = location.getGeofence();
                // Locations without a geofence get no row.
                if (geofence != null) {
                    geofences.add(geofence);
                }
            }
            // The spinner is hidden only once data is ready, and each load replaces the adapter
            // with a new one.
            runOnUiThread(() -> {
                this.progressBar.setVisibility(View.GONE);
                this.recyclerView.setAdapter(new GeofenceListAdapter(this, geofences));
            });
        }).start();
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
