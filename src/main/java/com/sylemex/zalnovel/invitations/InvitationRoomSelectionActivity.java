/*
 * Lets the user pick rooms of a location: it lists the rooms of the location given by the
 * presenter's locationId, setting each room's enter flag to whether it is already in
 * selectedRooms. The select menu item returns selectedRooms as the result. The rooms are read
 * synchronously in onCreate, so no loading state is shown.
 */
package com.sylemex.zalnovel.invitations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.invitations.LocationListAdapter;
import app.invitations.RoomSelectionPresenter;
import app.invitations.RoomSelectionView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;

import java.util.ArrayList;
import java.util.List;

public class InvitationRoomSelectionActivity extends ZalnovelActivity implements RoomSelectionView
{
    public RoomSelectionPresenter presenter;

    public Menu menu;


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.activity_list);

        super.onCreate(savedInstanceState);

        ListView listView = ((ListView) this.findViewById(R.id.listView));

        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setTitle(this.getString(R.string.rooms));
        }

        // The empty layout and progress bar are hidden because the rooms are read synchronously
        // below.
        this.findViewById(R.id.layoutEmptyList).setVisibility(View.GONE);

        this.findViewById(R.id.progressBar).setVisibility(View.GONE);

        this.presenter = new RoomSelectionPresenter(this);

        List<Room> rooms = Location.getLocation(this, this.presenter.locationId).getRooms(this);

        // mark the rooms that are already selected
        ArrayList selectedIds = new ArrayList<>();
        // Selection is matched by uid, so a selected room is marked even if it is a different Room
        // object from the one listed.
        for (Room room : this.presenter.selectedRooms)
        {
            selectedIds.add(room.uid);
        }
        for (Room room : rooms)
        {
            // Rooms not in the selection are set to false, clearing any earlier flag.
            room.enter = selectedIds.contains(room.uid);
        }

        listView.setDivider(this.getDrawable(R.drawable.divider));
        listView.setDividerHeight(1);
        listView.setAdapter(new LocationListAdapter(this, rooms));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.

        this.getMenuInflater().inflate(R.menu.select_menu, menu);
        // The menu is kept in a field for later access.
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        if (id == android.R.id.home)
        {
            this.finish();

            return true;
        }
        else if (id == R.id.select_item)
        {
            // The select item is hidden so the result cannot be sent a second time before the
            // activity closes.
            item.setVisible(false);

            Intent intent = new Intent();
            // The selected rooms come back under "selected_rooms" with result code RESULT_OK.
            intent.putExtra("selected_rooms", this.presenter.selectedRooms);
            // setResult and finish go through the presenter's view cast to Activity.
            Activity activity = (Activity) this.presenter.view;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

            return true;
        }
        else
        {
            // Other items return false without reaching super.onOptionsItemSelected.
            return false;
        }
    }
}
