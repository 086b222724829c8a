/*
 * Shows the rooms of the current location in a ListView backed by a RoomListAdapter. Rooms are
 * read synchronously in onCreate, and a successful result for request code 1 is passed back
 * unchanged to the screen that started this one.
 */
package com.sylemex.zalnovel.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import java.util.List;

import app.callbacks.DeviceHolder;
import app.callbacks.Marker;
import app.callbacks.RoomListAdapter;

/**
 * Screen to select a room for a device
 */
public class DeviceRoomSelectionActivity extends ZalnovelActivity implements Marker {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
        ListView listView = findViewById(R.id.listView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.rooms));
        }
        findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        // Rooms come from the location resolved for the activity held by the DeviceHolder's
        // helper; they load synchronously, which is why the empty and progress views are hidden
        // above.
        ZalnovelActivity activity = new DeviceHolder(this).helper.activity;
        List<Room> rooms = Location.getLocation(activity).getRooms(activity);
        listView.setDivider(getDrawable(R.drawable.divider));
        listView.setDividerHeight(1);
        listView.setAdapter(new RoomListAdapter(this, rooms));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is relayed as this screen's own result, with
        // the same data, before closing; other results leave it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Items other than home are reported as unhandled without consulting the superclass.
        return false;
    }
}
