package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.data.User;
import app.protect.ProtectMenuHolder;

import com.sylemex.zalnovel.protect.ProtectMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs of the managers' part: 12.1 (protect menu shows the current location's protection). */
public class ManagersJobsTest extends AppTestBase {

    // The settings hub's protect row opens the protect menu, which loads the current location's
    // protection state from the server and lists it (first row: the protection switch, which is off).
    @Test
    public void protectMenuShowsProtectionState() throws Exception {
        User user = signIn("pia@example.com");
        currentLocation(user, "loc-oficina", 0);
        ProtectMenuActivity menu = Robolectric.buildActivity(ProtectMenuActivity.class, hubRow(R.id.rowMainSettingsProtect)).setup().get();
        RecyclerView list = menu.recyclerView;
        // The adapter is absent or of another type until the server's answer arrives, so the wait
        // is for the holder type itself.
        until(() -> list.getAdapter() instanceof ProtectMenuHolder);
        ProtectMenuHolder rows = (ProtectMenuHolder) list.getAdapter();
        // Only the first row's type is fixed; rows below it may vary as long as there are at least
        // three.
        assertTrue(rows.getItemCount() >= 3);
        assertEquals(ProtectMenuHolder.TYPE_STATE, rows.getItemViewType(0));
        // The menu must show the location made current above, not another of the user's locations.
        assertEquals("loc-oficina", menu.presenter.location.uid);
    }
}
