package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import app.data.User;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.location.LocationRoomCreateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3.7: create a room in the current location. */
public class RoomJobsTest extends AppTestBase {

    @Test
    public void createRoomAddsItToTheCurrentLocation() throws Exception {
        User user = signIn("rosa@example.com");
        currentLocation(user, "loc-home", 0);

        // the home's "add room" entry opens the form
        com.sylemex.zalnovel.location.LocationMainActivity home = Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationMainActivity.class).setup().get();
        until(() -> home.addRoomLayout != null && home.addRoomLayout.hasOnClickListeners());
        home.addRoomLayout.performClick();
        LocationRoomCreateActivity screen = Robolectric.buildActivity(LocationRoomCreateActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ListView types = screen.findViewById(R.id.recyclerListRoomKits);
        types.getAdapter().getView(0, null, types).performClick();
        ((EditText) screen.findViewById(R.id.editText)).setText("Kitchen");
        shadowOf(screen).clickMenuItem(R.id.action_create_room);
        until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject room = cloud.state.rows("rooms", "loc_uid", "loc-home").get(0);
        assertEquals("Kitchen", room.getString("name"));
        assertTrue(Location.getLocation(context, "loc-home") != null);
    }
}
