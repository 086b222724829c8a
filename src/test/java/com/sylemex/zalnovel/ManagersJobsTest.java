package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.data.User;
import app.protect.ProtectMenuHolder;

import com.sylemex.zalnovel.protect.ProtectMenuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs of the managers' part: 12.1 (protect menu shows the current location's protection). */
public class ManagersJobsTest extends AppTestBase {

    /** A location on the stand-in owned by the signed-in user (membership permission 0). */
    private String ownedLocation(User user, String name) throws Exception {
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
        cloud.state.table("members").put(locUid + "/" + user.uid, member);
        return locUid;
    }

    // Job 12.1: the protect menu loads the current location's protection state from the server and
    // lists it (first row: the protection switch, which is off).
    @Test
    public void protectMenuShowsProtectionState() throws Exception {
        User user = signIn("pia@example.com");
        ownedLocation(user, "Oficina");
        ProtectMenuActivity menu = Robolectric.buildActivity(ProtectMenuActivity.class).setup().get();
        RecyclerView list = menu.recyclerView;
        until(() -> list.getAdapter() instanceof ProtectMenuHolder);
        ProtectMenuHolder rows = (ProtectMenuHolder) list.getAdapter();
        assertTrue(rows.getItemCount() >= 3);
        assertEquals(ProtectMenuHolder.TYPE_STATE, rows.getItemViewType(0));
        assertEquals("Oficina", menu.presenter.location.name);
    }
}
