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
        until(() -> list.getAdapter() instanceof ProtectMenuHolder);
        ProtectMenuHolder rows = (ProtectMenuHolder) list.getAdapter();
        assertTrue(rows.getItemCount() >= 3);
        assertEquals(ProtectMenuHolder.TYPE_STATE, rows.getItemViewType(0));
        assertEquals("loc-oficina", menu.presenter.location.uid);
    }

    // The plain device manager (the one the device script screen takes with the signed-in user) asks the
    // cloud for a brain's new key (brain/new_key) and gets the key exchange's first frame for the brain.
    @Test
    public void plainDeviceManagerRequestsNewBrainKey() throws Exception {
        User user = signIn("brain-key@example.com");
        currentLocation(user, "loc-brain", 0);
        cloud.state.table("devices").put("D-BRN", new org.json.JSONObject().put("uid", "D-BRN").put("type", 17)
                .put("loc_uid", "loc-brain").put("bluetooth_id", "1A2B3C51").put("bluetooth_key", "00112233445566778899AABBCCDDEEFF"));
        com.sylemex.everoulibrary.managers.DeviceManager manager =
                com.sylemex.everoulibrary.managers.DeviceManager.getInstance(context, User.loadCurrentUser(context));
        com.sylemex.everoulibrary.managers.DeviceManager.DeviceKeys keys =
                offMain(() -> manager.requestNewBrainKey("D-BRN", null, null, null));
        assertEquals(0x1A, keys.packet[0]);
        assertEquals(6, keys.packet[4]);
        assertEquals(4, keys.bluetoothId.length);
    }
}
