package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.User;
import app.devices.GeofenceListAdapter;

import com.sylemex.zalnovel.extra.GeofenceListActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Force "I am in / I left" a location. The forced exit leaves the app's scanners running past the
 * test, so this test has a class (and, with surefire's reuseForks=false, a JVM) of its own.
 */
public class PresenceJobsTest extends AppTestBase {

    @Test
    public void forcedEnterAndExitAreReported() throws Exception {
        User user = onlineAtLocatedHome();
        // The waits below read this same object again and again, so they only see changes the
        // cloud makes to this member row in place.
        JSONObject member = cloud.state.table("members").get("loc-home/" + user.uid);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();

        screen.findViewById(R.id.btnForceEnter).performClick();
        // Enter has to be confirmed before exit is tapped. If exit went first, "inside" would
        // already be false and the next wait would pass at once.
        until(() -> member.optBoolean("inside"));
        screen.findViewById(R.id.btnForceExit).performClick();
        until(() -> !member.optBoolean("inside"));

        // the position report that logs a move is a request of its own, which may land after the member changed
        until(() -> cloud.state.rows("logs", "loc_uid", "loc-home").size() == 2);
        // The log is read again after the wait, so it holds both entries.
        java.util.List<JSONObject> log = cloud.state.rows("logs", "loc_uid", "loc-home");
        // Only one of the two entries has to be of this type, because their order is not fixed.
        assertTrue(log.stream().anyMatch(entry -> entry.optInt("log_type") == 5));
        // the exit's own work (trigger reset, beacon scan) ends before the test's database closes
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(frames -> java.util.Arrays.stream(frames)
                .anyMatch(frame -> frame.getClassName().equals("geofence.GeofenceManager"))));
    }

    // The geofence list's "force enter" and "force exit" of a location's row move the phone in and
    // out of the zone, reported to the cloud, and the row follows.
    @Test
    public void geofenceListForcesEnterAndExit() throws Exception {
        User user = onlineAtLocatedHome();
        JSONObject member = cloud.state.table("members").get("loc-home/" + user.uid);
        // The flag is saved before the tools screen is built, because the screen shows the
        // geofence list's button only to a superuser.
        user.superuser = true; // the hub's superuser tools hold the geofence list's button
        user.save(context);
        android.app.Activity tools = Robolectric.buildActivity(com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity.class,
                hubRow(R.id.rowMainSettingsSuperuser)).setup().get();
        java.util.ArrayList<android.view.View> button = new java.util.ArrayList<>();
        tools.getWindow().getDecorView().findViewsWithText(button, context.getString(R.string.onclick_geofences_list), android.view.View.FIND_VIEWS_WITH_TEXT);
        // The first match is taken. If no view carries the text, this fails with
        // IndexOutOfBoundsException.
        button.get(0).performClick();
        GeofenceListActivity screen = Robolectric.buildActivity(GeofenceListActivity.class, org.robolectric.Shadows.shadowOf(tools).getNextStartedActivity()).setup().get();
        // The list fills its adapter only after it loads, so the cast below waits for it.
        until(() -> screen.recyclerView.getAdapter() != null);
        GeofenceListAdapter list = (GeofenceListAdapter) screen.recyclerView.getAdapter();
        GeofenceListAdapter.GeofenceItem item = (GeofenceListAdapter.GeofenceItem) list.getItem(0);
        assertEquals("loc-home", item.geofenceId);

        // getView binds a fresh row to position 0 on each call, so the click reaches the item as
        // it is now.
        list.getView(0, null, screen.recyclerView).findViewById(R.id.btnForceEnter).performClick();
        // Both the cloud's member row and the list's own item have to change.
        until(() -> member.optBoolean("inside") && item.inside);
        list.getView(0, null, screen.recyclerView).findViewById(R.id.btnForceExit).performClick();
        until(() -> !member.optBoolean("inside") && !item.inside);
    }

    /** The signed-in user's current location, with coordinates, and the phone online. */
    private User onlineAtLocatedHome() throws Exception {
        // The phone is online (Robolectric's default network has no internet capability).
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-home", 0);
        // A location without coordinates always counts as entered: this one has them.
        cloud.state.row("locations", "loc-home").put("lat", 40.4168).put("long", -3.7038);
        // The fetch runs off the main thread. Its result is cached so the screens find the
        // location locally.
        offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context)
                .fetchLocationInfo("loc-home")).cache(context);
        return user;
    }
}
