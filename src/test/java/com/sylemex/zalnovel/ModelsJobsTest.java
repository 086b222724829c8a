package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import app.data.User;

import com.sylemex.zalnovel.extra.ZalnovelBLETest;
import com.sylemex.zalnovel.extra.ZalnovelDeveloperSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Developer tools (jobs 19.2 and 19.6). */
public class ModelsJobsTest extends AppTestBase {

    /** The developer screen as a superuser's hub row opens it; the signed-in user's preferences are the ones it reads (LoginFlow sets this). */
    private ZalnovelDeveloperSettingsActivity developerScreen() throws Exception {
        User user = signIn("dev@example.com");
        user.superuser = true; // the row is shown to superusers only
        user.save(context);
        currentLocation(user, "loc-dev", 0);
        ZalnovelAPP.pendingValue = user.uid;
        return Robolectric.buildActivity(ZalnovelDeveloperSettingsActivity.class, hubRow(R.id.rowMainSettingsDeveloper)).setup().get();
    }

    // Job 19.6: the developer switch turns the BLE flag on in the user's preferences and off again.
    @Test
    public void developerSwitchStoresBleFlag() throws Exception {
        ZalnovelDeveloperSettingsActivity screen = developerScreen();
        Switch ble = screen.findViewById(R.id.swBle);
        assertFalse(ble.isChecked());

        ble.setPressed(true);
        ble.performClick();
        assertTrue(context.getSharedPreferences(ZalnovelAPP.pendingValue, Context.MODE_PRIVATE).getBoolean("", false));

        ble.performClick();
        assertFalse(context.getSharedPreferences(ZalnovelAPP.pendingValue, Context.MODE_PRIVATE).getBoolean("", true));
    }

    // Job 19.2: the developer screen's BLE test button opens the BLE scan test.
    @Test
    public void bleTestButtonOpensScanTest() throws Exception {
        ZalnovelDeveloperSettingsActivity screen = developerScreen();
        ((android.view.ViewGroup) screen.findViewById(R.id.swBle).getParent()).getChildAt(1).performClick(); // the BLE test button
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZalnovelBLETest.class.getName(), next.getComponent().getClassName());
    }
}
