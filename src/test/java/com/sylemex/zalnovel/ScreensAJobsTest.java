package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.data.User;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.MainSettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Jobs of the home screen: 1.3 (open the location info hub from the home of a user with a location). */
public class ScreensAJobsTest extends AppTestBase {

    /** A location on the stand-in owned by the signed-in user (membership permission 0). */
    private String ownedLocation(User user, String name) throws Exception {
        // The uid comes from the lowercased name: "Oficina" gives "loc-oficina".
        String locUid = "loc-" + name.toLowerCase();
        JSONObject location = new JSONObject();
        location.put("loc_uid", locUid);
        location.put("loc_id", 1);
        location.put("name", name);
        location.put("timezone", "UTC");
        location.put("protect", "0");
        cloud.state.table("locations").put(locUid, location);
        JSONObject member = new JSONObject();
        member.put("loc_uid", locUid);
        member.put("user_uid", user.uid);
        member.put("permission_type", 0);
        // Members are keyed "<loc uid>/<user uid>", the key other tests look rows up by.
        cloud.state.table("members").put(locUid + "/" + user.uid, member);
        return locUid;
    }

    // The toolbar's location info item opens the settings hub (MainSettingsActivity, req 81).
    @Test
    public void locationInfoItemOpensSettingsHub() throws Exception {
        User user = signIn("ivan@example.com");
        String locUid = ownedLocation(user, "Oficina");
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        // The tap has to wait until the home has stored the location.
        until(() -> Location.getLocation(context, locUid) != null);
        ShadowActivity shadow = shadowOf(home);
        // Drop what the start itself opened (none expected for a user with a location).
        while (shadow.getNextStartedActivity() != null) { }
        shadow.clickMenuItem(R.id.action_location_info);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(MainSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The home expects its result back under request code 81.
        assertEquals(81, started.requestCode);
        settle();
    }

    /** Lets the home's background refresh (banner, subscription, invitations) finish before teardown. */
    private void settle() {
        // This is a fixed 5 s pause: the condition turns true only once the time has passed, so it
        // never ends early.
        long end = System.currentTimeMillis() + 5000;
        until(() -> System.currentTimeMillis() > end);
    }
}
