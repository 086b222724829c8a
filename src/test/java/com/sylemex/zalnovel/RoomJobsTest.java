package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

/** Create a room in the current location. */
public class RoomJobsTest extends AppTestBase {

    @Test
    public void createRoomAddsItToTheCurrentLocation() throws Exception {
        User user = signIn("rosa@example.com");
        currentLocation(user, "loc-home", 0);

        // the home's "add room" entry opens the form
        com.sylemex.zalnovel.location.LocationMainActivity home = Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationMainActivity.class).setup().get();
        // The entry's click listener is attached after setup, so it is awaited; a click before
        // that would open nothing.
        until(() -> home.addRoomLayout != null && home.addRoomLayout.hasOnClickListeners());
        home.addRoomLayout.performClick();
        // Building from the intent started for a result gives the form the home's extras and lets
        // the result code be read back.
        LocationRoomCreateActivity screen = Robolectric.buildActivity(LocationRoomCreateActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ListView types = screen.findViewById(R.id.recyclerListRoomKits);
        // The kit row is clicked the way a user would pick a kit before naming the room.
        types.getAdapter().getView(0, null, types).performClick();
        ((EditText) screen.findViewById(R.id.editText)).setText("Kitchen");
        shadowOf(screen).clickMenuItem(R.id.action_create_room);
        // The form finishes only once the create call has been answered, so the cloud state is
        // read after this wait.
        until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The location starts with no rooms, so the single row is the one just created.
        JSONObject room = cloud.state.rows("rooms", "loc_uid", "loc-home").get(0);
        assertEquals("Kitchen", room.getString("name"));
        assertTrue(Location.getLocation(context, "loc-home") != null);
    }

    /** The room form as the home's "add room" entry opens it, with the first kit chosen. */
    private LocationRoomCreateActivity roomForm() {
        com.sylemex.zalnovel.location.LocationMainActivity home = Robolectric.buildActivity(com.sylemex.zalnovel.location.LocationMainActivity.class).setup().get();
        until(() -> home.addRoomLayout != null && home.addRoomLayout.hasOnClickListeners());
        home.addRoomLayout.performClick();
        LocationRoomCreateActivity screen = Robolectric.buildActivity(LocationRoomCreateActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ListView types = screen.findViewById(R.id.recyclerListRoomKits);
        types.getAdapter().getView(0, null, types).performClick();
        return screen;
    }

    // Once create is tapped, the create item gives way to the progress item, so a second
    // tap cannot send the room again.
    @Test
    public void createRoomTapShowsProgressInsteadOfCreate() throws Exception {
        User user = signIn("raul@example.com");
        currentLocation(user, "loc-home", 0);
        LocationRoomCreateActivity screen = roomForm();
        ((EditText) screen.findViewById(R.id.editText)).setText("Kitchen");
        // Waiting for the create item ensures both taps reach it before the screen finishes.
        until(() -> shadowOf(screen).getOptionsMenu().findItem(R.id.action_create_room).isVisible());
        shadowOf(screen).clickMenuItem(R.id.action_create_room);
        shadowOf(screen).clickMenuItem(R.id.action_create_room);
        until(screen::isFinishing);

        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.action_create_room).isVisible());
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_progress).isVisible());
        // A count of exactly one shows the second tap sent nothing.
        assertEquals(1, cloud.state.rows("rooms", "loc_uid", "loc-home").size());
    }

    // A name the location already has is refused; after renaming, create works again.
    @Test
    public void createRoomAfterDuplicateNameCanRetry() throws Exception {
        User user = signIn("ruth@example.com");
        currentLocation(user, "loc-home", 0);
        // A seeded "Kitchen" in the same loc_uid makes room/create answer 515 for the same name.
        cloud.state.table("rooms").put("room-k", new JSONObject().put("uid", "room-k").put("loc_uid", "loc-home")
                .put("name", "Kitchen").put("type", 0));
        LocationRoomCreateActivity screen = roomForm();
        ((EditText) screen.findViewById(R.id.editText)).setText("Kitchen");
        shadowOf(screen).clickMenuItem(R.id.action_create_room);
        // After the refusal the form stays open and only the toast changes.
        until(() -> screen.getString(R.string.duplicate_name_location).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) screen.findViewById(R.id.editText)).setText("Pantry");
        // The create item is visible again after a refused create, so a retry can be sent.
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.action_create_room).isVisible());
        shadowOf(screen).clickMenuItem(R.id.action_create_room);
        until(screen::isFinishing);
        // Two rows: the seeded "Kitchen" plus the new "Pantry".
        assertEquals(2, cloud.state.rows("rooms", "loc_uid", "loc-home").size());
    }
}
