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

/** Developer tools. */
public class ModelsJobsTest extends AppTestBase {

    /** The developer screen as a superuser's hub row opens it; the signed-in user's preferences are the ones it reads (LoginFlow sets this). */
    private ZalnovelDeveloperSettingsActivity developerScreen() throws Exception {
        User user = signIn("dev@example.com");
        user.superuser = true; // the row is shown to superusers only
        user.save(context);
        currentLocation(user, "loc-dev", 0);
        ZalnovelAPP.userUid = user.uid;
        return Robolectric.buildActivity(ZalnovelDeveloperSettingsActivity.class, hubRow(R.id.rowMainSettingsDeveloper)).setup().get();
    }

    // The developer switch turns the BLE flag on in the user's preferences and off again.
    @Test
    public void developerSwitchStoresBleFlag() throws Exception {
        ZalnovelDeveloperSettingsActivity screen = developerScreen();
        Switch ble = screen.findViewById(R.id.swBle);
        assertFalse(ble.isChecked());

        ble.setPressed(true);
        ble.performClick();
        assertTrue(context.getSharedPreferences(ZalnovelAPP.userUid, Context.MODE_PRIVATE).getBoolean("", false));

        ble.performClick();
        assertFalse(context.getSharedPreferences(ZalnovelAPP.userUid, Context.MODE_PRIVATE).getBoolean("", true));
    }

    // The developer screen's BLE test button opens the BLE scan test, which listens for the typed device
    // (its MAC) for the seconds set, lists what it hears and then shows the average RSSI.
    @Test
    public void bleTestButtonOpensScanTest() throws Exception {
        ZalnovelDeveloperSettingsActivity screen = developerScreen();
        ((android.view.ViewGroup) screen.findViewById(R.id.swBle).getParent()).getChildAt(1).performClick(); // the BLE test button
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZalnovelBLETest.class.getName(), next.getComponent().getClassName());

        ZalnovelBLETest test = Robolectric.buildActivity(ZalnovelBLETest.class, next).setup().get();
        ((android.widget.EditText) test.findViewById(R.id.etUid)).setText("1a2b3c31");
        test.scan(new android.view.View(test));
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner =
                shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertEquals("00:05:1A:2B:3C:31", scanner.getActiveScans().get(0).scanFilters().get(0).getDeviceAddress());
        android.bluetooth.le.ScanRecord record = org.robolectric.util.ReflectionHelpers.callStaticMethod(android.bluetooth.le.ScanRecord.class,
                "parseFromBytes", org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, new byte[]{2, 1, 6}));
        for (int rssi : new int[]{-60, -63}) {
            scanner.getActiveScans().get(0).scanCallback().onScanResult(1, new android.bluetooth.le.ScanResult(
                    android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:05:1A:2B:3C:31"), record, rssi, 0));
        }
        assertEquals(2, test.getListView().getAdapter().getCount());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("-61 db", ((android.widget.TextView) test.findViewById(R.id.tvAvg)).getText().toString());
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    // With Bluetooth turned off, scanning in the BLE scan test says so and leaves no progress dialog.
    @Test
    public void bleTestScanWithBluetoothOff() throws Exception {
        ZalnovelDeveloperSettingsActivity screen = developerScreen();
        ((android.view.ViewGroup) screen.findViewById(R.id.swBle).getParent()).getChildAt(1).performClick(); // the BLE test button
        ZalnovelBLETest test = Robolectric.buildActivity(ZalnovelBLETest.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false); // no BLE scanning while Bluetooth is off
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().disable();
        test.scan(new android.view.View(test));
        assertFalse(test.progressDialog.isShowing());
        assertEquals(context.getString(R.string.bluetooth_disabled), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
