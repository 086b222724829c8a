package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import app.data.User;

import com.sylemex.zalnovel.legacy.ZalnovelSecurityZonesActivity;
import com.sylemex.zalnovel.legacy.ZalnovelWatchConfigurationActivity;
import com.sylemex.zalnovel.user.MobileDeviceDataActivity;
import com.sylemex.zalnovel.user.UserFriendsActivity;
import com.sylemex.zalnovel.user.UserInvitationsInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** See my own invitations, show the phone data screen (which reports it to support), and a tracked watch. */
public class ScreensBJobsTest extends AppTestBase {

    // Opening the phone data screen sends the phone's data to the server (mobile/update).
    @Test
    public void mobileDataScreenUploadsPhoneData() throws Exception {
        String email = "luis@example.com";
        // The signed-in user gets a current location with permission 0 before the help screen
        // opens.
        currentLocation(signIn(email), "loc-data", 0);
        // the hub's help row, then the help's "check permissions" button
        com.sylemex.zalnovel.user.HelpActivity help = Robolectric.buildActivity(com.sylemex.zalnovel.user.HelpActivity.class,
                hubRow(R.id.rowMainSettingsHelp)).setup().get();
        ((android.view.ViewGroup) help.findViewById(R.id.tvLocationName).getParent()).getChildAt(1).performClick();
        // Building the screen is enough; the upload starts with it.
        Robolectric.buildActivity(MobileDeviceDataActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        // Both checks are needed, because the user's row exists before the upload adds "mobile".
        until(() -> cloud.state.users.get(email) != null && cloud.state.users.get(email).optJSONObject("mobile") != null);
        JSONObject mobile = cloud.state.users.get(email).getJSONObject("mobile");
        assertNotNull(mobile);
        // Robolectric sets Build.BRAND, so the uploaded brand must match it.
        assertEquals(Build.BRAND, mobile.optString("brand"));
    }

    // The "my invitations" screen lists the invitations the server has for this user.
    @Test
    public void myInvitationsScreenListsOwnInvitation() throws Exception {
        String email = "eva@example.com";
        User user = signIn(email);
        JSONObject invitation = new JSONObject()
                .put("uid", "inv-1").put("loc_uid", "loc-1").put("user_email", email)
                .put("status", 2).put("type", 1).put("permission", 2).put("period_type", 1)
                .put("location_name", "Casa").put("enabled", "true");
        // The invitation is stored before any screen loads the user's invitations.
        cloud.state.table("invitations").put("inv-1", invitation);
        // The screen belongs to the location in use, which the user joined by this invitation: the
        // location's settings show the "my invitations" row, which opens it.
        currentLocation(user, "loc-1", 2);
        // The member row names the invitation before the location is fetched and cached on the
        // next line.
        cloud.state.row("members", "loc-1/" + user.uid).put("invitation_uid", "inv-1");
        offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo("loc-1")).cache(context);
        com.sylemex.zalnovel.location.LocationSettingsActivity settings = Robolectric.buildActivity(
                com.sylemex.zalnovel.location.LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        // The row becomes visible only after the settings load, so the click waits for it.
        until(() -> settings.invitationsLayout.getVisibility() == android.view.View.VISIBLE);
        settings.invitationsLayout.performClick();
        UserInvitationsInfoActivity screen = Robolectric.buildActivity(UserInvitationsInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        until(() -> screen.invitationsList.getAdapter() != null);
        // Exactly the one stored invitation is listed.
        assertEquals(1, screen.invitationsList.getAdapter().getCount());
    }

    // A friend wearing a watch opens the watch's configuration from the friends
    // list; it loads the watch record (which has no last name) and opens the watch's security zones.
    @Test
    public void friendsWatchOpensItsConfigurationAndZones() throws Exception {
        User user = signIn("tutor@example.com");
        // The signed-in user owns the location (permission 0); the watch wearer joins it below
        // with permission 2.
        cloud.state.table("locations").put("loc-watch", new JSONObject().put("loc_uid", "loc-watch").put("name", "Casa"));
        cloud.state.table("members").put("loc-watch/" + user.uid, new JSONObject().put("loc_uid", "loc-watch")
                .put("user_uid", user.uid).put("permission_type", 0));
        cloud.state.table("devices").put("W-1", new JSONObject().put("uid", "W-1").put("loc_uid", "loc-watch")
                .put("name", "Leo's watch").put("locale", "es_ES").put("avatar", ""));
        cloud.state.table("watch_zones").put("Z-1", new JSONObject().put("uid", "Z-1").put("watch_uid", "W-1").put("name", "School")
                .put("lat", 40.42).put("long", -3.70).put("accuracy", 100));
        // The wearer's "watch_uid" links this user to the device W-1.
        JSONObject child = cloud.state.newUser("leo@example.com").put("name", "Leo").put("watch_uid", "W-1");
        cloud.state.table("members").put("loc-watch/" + child.getString("uid"), new JSONObject().put("loc_uid", "loc-watch")
                .put("user_uid", child.getString("uid")).put("permission_type", 2));
        user.sharePositionEnabled = true;
        user.save(context);

        currentLocation(user, "loc-watch", 0);
        UserFriendsActivity friends = Robolectric.buildActivity(UserFriendsActivity.class, hubRow(R.id.rowMainSettingsFriends)).setup().get();
        // This waits for both members; row 1 is then clicked as the wearer's row.
        until(() -> friends.listView.getAdapter() != null && friends.listView.getAdapter().getCount() == 2);
        friends.listView.getAdapter().getView(1, null, friends.listView).performClick();
        Intent open = shadowOf(friends).getNextStartedActivity();
        assertEquals(ZalnovelWatchConfigurationActivity.class.getName(), open.getComponent().getClassName());

        ZalnovelWatchConfigurationActivity watch = Robolectric.buildActivity(ZalnovelWatchConfigurationActivity.class, open).setup().get();
        // the watch record's fields all show, the language (read after the missing last name) too
        until(() -> "Leo's watch".equals(((EditText) watch.findViewById(R.id.editName)).getText().toString())
                && "Spanish".equals(((TextView) watch.findViewById(R.id.tvLanguage)).getText().toString()));
        watch.findViewById(R.id.linlaManageSecurityZones).performClick();
        Intent zones = shadowOf(watch).getNextStartedActivity();
        ZalnovelSecurityZonesActivity screen = Robolectric.buildActivity(ZalnovelSecurityZonesActivity.class, zones).setup().get();
        // The wait is for exactly two items, with one zone stored for the watch.
        until(() -> screen.recyclerView.getAdapter() != null && screen.recyclerView.getAdapter().getItemCount() == 2);
    }
}
