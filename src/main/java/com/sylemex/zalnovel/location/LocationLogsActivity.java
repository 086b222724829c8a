package com.sylemex.zalnovel.location;

import android.os.Bundle;
import android.widget.ListView;

import app.location.LocationLogContext;
import app.location.LocationLogPresenter;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;

/**
 * The log of the current location: its latest entries (type 0, location/log) or, for a
 * notification's "show_notices" (type 1), its protect notices. Tapping an entry opens its device
 * (LocationLogAdapter / DeviceClickListener).
 */
public class LocationLogsActivity extends ZalnovelActivity implements LocationLogContext {
    public LocationLogPresenter presenter;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_logs);
        super.onCreate(savedInstanceState);

        this.listView = findViewById(R.id.listView);
        this.presenter = new LocationLogPresenter(this);
        // The title is read from the presenter, so its location must be set by the time the
        // constructor returns.
        setTitle(this.presenter.location.name);
        // The rows arrive through presenter.postList, which sets the list's adapter.
        this.presenter.load();
    }
}
