/*
 * Shows the rooms of a location as a list. Both the location lookup and the room query use the
 * UploadHelper's secondary field as their Context, and RoomListAdapter renders the resulting list.
 * Up navigation finishes without a result.
 */
package com.sylemex.zalnovel.triggers;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import app.ui.ActivityHelper;

import java.util.List;

import app.triggers.RoomListAdapter;
import app.triggers.UploadHelper;

public class TriggerRoomSelectionActivity extends ZalnovelActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
        ListView listView = (ListView) findViewById(R.id.listView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.rooms));
        }

        // The list is filled synchronously below, so the empty-state view and the progress bar are
        // hidden up front, even when no rooms come back.
        findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        // The helper's secondary field is cast to Context, and the same value is used for both
        // calls on the next line.
        UploadHelper uploadHelper = (UploadHelper) new ActivityHelper(this).uploadHelper;
        List<Room> rooms = Location.getLocation((Context) uploadHelper.secondary).getRooms((Context) uploadHelper.secondary);

        listView.setDivider(getDrawable(R.drawable.divider));
        // The divider height is given in pixels.
        listView.setDividerHeight(1);
        RoomListAdapter adapter = new RoomListAdapter(this, rooms);
        listView.setAdapter(adapter);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setting a result, and all other menu items are left unhandled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
