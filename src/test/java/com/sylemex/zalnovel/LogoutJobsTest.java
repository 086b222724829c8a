/*
 * Robolectric tests of logging out. The first test signs in, logs out from the landing screen,
 * waits until no current user is stored, and checks the fake cloud no longer maps the old API key
 * to a user. The second test walks from the home screen through the settings hub to the profile
 * and picks log out of all phones. It adds a second logout broadcast, then counts restarts of the
 * home activity, still requiring exactly one after a further second.
 */
package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.data.User;

import broadcast.BroadcastHelper;

import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.MainSettingsActivity;
import com.sylemex.zalnovel.user.NewUserLandingActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Log out from this phone, from all phones, and the forced logout. */
public class LogoutJobsTest extends AppTestBase {

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() throws Exception {
        signIn("marta@example.com");
        // The key is read before logout so the final check can look up the session that the logout
        // should have ended.
        String apiKey = cloud.state.users.get("marta@example.com").getString("apikey");
        NewUserLandingActivity landing = landingScreen();
        landing.logout(new View(landing));
        // Logout completes asynchronously, so the test polls until the stored current user is
        // cleared.
        until(() -> User.loadCurrentUser(context) == null);

        assertNull(cloud.state.userByKey(apiKey));
    }

    // "log out all phones" on the profile (the hub's account row) ends every session of the
    // user; the home tears down once, however many logout broadcasts come together, and restarts.
    @Test
    public void logoutAllPhonesTearsDownOnce() throws Exception {
        User user = signIn("todos@example.com");
        // A second key for the same email stands for a session on another phone; the later
        // containsValue check fails unless both keys are removed.
        cloud.state.keys.put("other-phone", user.email);
        currentLocation(user, "loc-todos", 0);
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        until(() -> home.viewPager.getAdapter() != null);
        // Drains activities started during setup, so later polling sees only starts caused by the
        // logout.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        shadowOf(home).clickMenuItem(R.id.action_location_info);
        MainSettingsActivity hub = Robolectric.buildActivity(MainSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.rowMainSettingsAccount).performClick();
        UserAccountEditActivity profile = Robolectric.buildActivity(UserAccountEditActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        profile.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogoutAll).performClick();
        // as the API callback sends it when a request meets the ended session
        BroadcastHelper.getInstance(context).sendBroadcast(new Intent("ZalnovelAPIConnectionAPICallback.ACTION_LOGOUT"));

        // A one-element array lets the polling lambda increment a counter it cannot reassign.
        int[] restarts = new int[1];
        until(() -> {
            for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
                // Only starts of the home activity count as restarts; other started activities are
                // ignored.
                if (LocationMainActivity.class.getName().equals(started.getComponent().getClassName())) restarts[0]++;
            }
            return restarts[0] > 0 && User.loadCurrentUser(context) == null;
        });
        assertTrue(home.isFinishing());
        assertTrue(!cloud.state.keys.containsValue(user.email));
        // Waiting a further second and draining again catches a late restart from the duplicate
        // broadcast, which would raise the count to 2.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (LocationMainActivity.class.getName().equals(started.getComponent().getClassName())) restarts[0]++;
        }
        assertEquals(1, restarts[0]);
    }
}
