package com.sylemex.zalnovel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * A device's beacon, found by the app's BLE scan, leads the app into the device's location.
 */
public class BeaconJobsTest extends AppTestBase {

    /**
     * Ids of the location and room these cases create on the cloud; the door's factory row, its
     * link and the trigger all refer to them.
     */
    private static final String LOC = "loc-bcn";
    private static final String ROOM = "room-bcn";

    /** AndroidX keeps one LocalBroadcastManager per process: each test gets its own (as in BleJobsTest). */
    @org.junit.Rule
    public final org.junit.rules.TestRule freshLocalBroadcasts = (base, description) -> new org.junit.runners.model.Statement() {
        @Override
        public void evaluate() throws Throwable {
            // The shared instance is cleared before base.evaluate, which runs the base's setup, so
            // that setup builds its bus over a fresh instance and not one bound to an earlier
            // test's application.
            java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            base.evaluate();
        }
    };

    @Before
    public void allowBluetooth() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // An approach trigger of a door makes the beacon scan listen for it; when the platform delivers the
    // door's advertisement to the scan's pending intent, the app (BeaconManager's listener) enters the door's
    // location (TaskRunner 0, reason DEVICE): the cloud marks the user inside and logs the entry. With it, the
    // scan's garage-door test screen marks the door found, as a second beacon scan cannot start in this JVM.
    @Test
    public void deviceBeaconEntersItsLocation() throws Exception {
        // The phone is online (Robolectric's default network has no internet capability).
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        // Without the internet capability the phone counts as offline, so the active network gets
        // one before any cloud call is made.
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        app.data.User user = signIn("beacon@example.com");
        cloud.state.table("rooms").put(ROOM, new JSONObject().put("uid", ROOM).put("loc_uid", LOC).put("name", "Hall"));
        currentLocation(user, LOC, 0);
        // A location without coordinates always counts as entered: this one has them.
        cloud.state.row("locations", LOC).put("lat", 40.4168).put("long", -3.7038);
        // Caches the location as the cloud now has it, coordinates included, so the entry check
        // has them.
        offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo(LOC)).cache(context);
        // Read once. The wait below sees "inside" only if the cloud updates this same row object
        // in place.
        JSONObject member = cloud.state.table("members").get(LOC + "/" + user.uid);

        // A door (type 16) the maker registered, linked in ROOM through the app's link call (device/link), whose walking
        // exit mode (2) makes an approach only report an enter, without connecting.
        cloud.state.table("factory").put("D-BCN", new JSONObject().put("uid", "D-BCN").put("type", 16).put("bluetooth_id", "1A2B3C31")
                .put("uuid", "11112222333344445555666677778888").put("major", "0001").put("minor", "0003"));
        Device made = Device.parseJSON(cloud.state.row("factory", "D-BCN"));
        made.roomUid = ROOM;
        made.desc = "Door";
        offMain(() -> DeviceManager.getInstance(context).linkDevice(made, 0));
        // Set after the link and before the device is fetched, so the cached door carries the
        // walking exit mode.
        cloud.state.row("devices", "D-BCN").put("access_exit_walk", 2);
        Device door = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-BCN"));
        door.cache(context);
        // The cache may be filled off the calling thread; later steps read the door from the
        // phone.
        until(() -> Device.getDevice(context, "D-BCN") != null);
        cloud.state.table("triggers").put("trg-bcn", new JSONObject().put("uid", "trg-bcn").put("loc_uid", LOC)
                .put("name", "Enter on approach").put("enabled", true).put("remote", false)
                .put("localization_event", new JSONObject().put("target_type", 3).put("user_type", 1)
                        .put("device_uid", "D-BCN").put("action", 5))
                .put("action", new JSONObject().put("type", 0).put("device_uid", "D-BCN").put("status", 1)));
        // The triggers are fetched and saved on the phone before the scan starts, so the scan
        // knows which doors to listen for.
        java.util.List<?> infos = offMain(() -> new app.location.ZalnovelRepository().getLocationTriggers(context));
        for (Object info : infos) {
            for (com.sylemex.sentiolibrary.models.Trigger local : ((com.sylemex.sentiolibrary.models.LocationInfo) info).triggers) local.save(context);
        }
        com.sylemex.sentiolibrary.bluetooth.BeaconManager beacons = geofence.GeofenceManager.getInstance(context).beaconManager;
        assertTrue(offMain(beacons::startBluetoothScan));
        // The looper clock moves only when a test moves it. Ten seconds lets delayed work of the
        // scan start run before the wait for an active scan.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10));
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner =
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        until(() -> !scanner.getActiveScans().isEmpty());
        // The garage-door test the superuser settings open lists the door the scan listens for
        com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity superuser = org.robolectric.Robolectric.buildActivity(
                com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity.class).setup().get();
        // A null view is enough, because the handler is called directly and not through a click.
        superuser.garageDoorTest(null);
        com.sylemex.zalnovel.extra.ZalnovelGarageDoorTestActivity garage = org.robolectric.Robolectric.buildActivity(
                com.sylemex.zalnovel.extra.ZalnovelGarageDoorTestActivity.class, shadowOf(superuser).getNextStartedActivity()).setup().get();
        // This is the adapter's own Device, so the final wait reads the mark set on this object.
        Device listed = ((app.devices.GarageDoorTestAdapter) garage.recyclerView.getAdapter()).devices.get(0);
        org.junit.Assert.assertEquals("D-BCN", listed.uid);

        // the platform delivers the door's advertisement to the scan's pending intent
        java.util.ArrayList<android.bluetooth.le.ScanResult> results = new java.util.ArrayList<>();
        // The result is built on the door's own address, with no scan record, RSSI -50 and the
        // current boot-relative time.
        results.add(new android.bluetooth.le.ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(door.getAddress()),
                null, -50, android.os.SystemClock.elapsedRealtimeNanos()));
        // Results are delivered as the platform hands batched results to a scan registered with a
        // pending intent: a list under EXTRA_LIST_SCAN_RESULT.
        scanner.getActiveScans().get(0).pendingIntent().send(context, 0, new Intent()
                .putParcelableArrayListExtra(android.bluetooth.le.BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));
        // Both must hold: the member row is marked inside and LOC has a log row of that type.
        until(() -> member.optBoolean("inside")
                && cloud.state.rows("logs", "loc_uid", LOC).stream().anyMatch(entry -> entry.optInt("log_type") == 4));
        // and marks it found
        until(() -> "true".equals(listed.getMajor()));
    }
}
