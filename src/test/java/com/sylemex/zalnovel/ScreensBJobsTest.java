package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Build;

import com.sylemex.zalnovel.user.MobileDeviceDataActivity;
import com.sylemex.zalnovel.user.UserInvitationsInfoActivity;

import com.sylemex.sentiolibrary.models.Location;

import database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 7.7 (see my own invitations) and 18.3 (show the phone data screen, which reports it to support). */
public class ScreensBJobsTest extends AppTestBase {

    // Job 18.3: opening the phone data screen sends the phone's data to the server (mobile/update).
    @Test
    public void mobileDataScreenUploadsPhoneData() throws Exception {
        String email = "luis@example.com";
        signIn(email);
        Robolectric.buildActivity(MobileDeviceDataActivity.class).setup().get();
        until(() -> cloud.state.users.get(email) != null && cloud.state.users.get(email).optJSONObject("mobile") != null);
        JSONObject mobile = cloud.state.users.get(email).getJSONObject("mobile");
        assertNotNull(mobile);
        assertEquals(Build.BRAND, mobile.optString("brand"));
    }

    // Job 7.7: the "my invitations" screen lists the invitations the server has for this user.
    @Test
    public void myInvitationsScreenListsOwnInvitation() throws Exception {
        String email = "eva@example.com";
        signIn(email);
        JSONObject invitation = new JSONObject()
                .put("uid", "inv-1").put("loc_uid", "loc-1").put("user_email", email)
                .put("status", 2).put("type", 1).put("permission", 2).put("period_type", 1)
                .put("location_name", "Casa").put("enabled", "true");
        cloud.state.table("invitations").put("inv-1", invitation);
        // The screen belongs to the location in use: a stored location marked as the default one.
        Location current = new Location();
        current.uid = "loc-1";
        current.name = "Casa";
        current.defaultLocation = true;
        DatabaseHelper.getInstance(context).getWritableDatabase()
                .insert(Location.TABLE_LOCATION, null, current.toContentValues());
        UserInvitationsInfoActivity screen = Robolectric.buildActivity(UserInvitationsInfoActivity.class).setup().get();
        until(() -> screen.invitationsList.getAdapter() != null);
        assertEquals(1, screen.invitationsList.getAdapter().getCount());
    }
}
