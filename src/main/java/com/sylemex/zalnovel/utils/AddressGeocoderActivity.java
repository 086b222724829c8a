package com.sylemex.zalnovel.utils;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import app.background.TaskRunnable;
import app.utilities.AddressQueryListener;
import app.utilities.AddressState;

import com.sylemex.zalnovel.R;

/**
 * Activity where typed address text is handed to a background lookup through the AddressState
 * presenter.
 */
public class AddressGeocoderActivity extends ZalnovelActivity implements AddressQueryListener, SearchView.OnQueryTextListener {

    public AddressState presenter;

    public ListView listView;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate so the base class can find its toolbar.
        setContentView(R.layout.activity_address_geocoder);
        super.onCreate(savedInstanceState);

        presenter = new AddressState(this);

        SearchView searchView = findViewById(R.id.searchView);
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        listView = findViewById(R.id.listView);
    }



    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // The lookup for the typed text runs off the UI thread
        new Thread(new TaskRunnable(15, presenter, newText)).start();
        // The list is filled by the lookup, so the SearchView's default handling is not needed.
        return true;
    }
}
