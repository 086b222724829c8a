package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.User;

import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.RoomSettingsActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigListActivity;
import com.sylemex.zalnovel.position.ZalnovelPositionAcquisitionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of locations and rooms (3.x), reservations (9.x) and clock-ins (10.x). */
public class LocationJobsTest extends AppTestBase {

    // Job 3.1: the drawer's "add location" dialog creates a location on the server and opens it as the default one.
    @Test
    public void addLocationFromDrawerCreatesIt() throws Exception {
        User user = signIn("lena@example.com");
        currentLocation(user, "loc-home", 0);
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        View add = home.findViewById(R.id.layoutAddLocation);
        until(() -> shadowOf(add).getOnClickListener() != null);
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("Beach house");
        dialog.findViewById(R.id.btnAccept).performClick();
        Intent restart = started(home, LocationMainActivity.class);

        JSONObject created = cloud.state.rows("locations", "name", "Beach house").get(0);
        String uid = created.getString("loc_uid");
        assertEquals(0, cloud.state.row("members", uid + "/" + user.uid).getInt("permission_type"));
        assertNotNull(Location.getLocation(context, uid));
        assertTrue(home.isFinishing());
    }

    // Job 3.2: the settings screen renames the location (keyboard "done") and sets its main window to rooms.
    @Test
    public void locationSettingsRenameAndMainWindow() throws Exception {
        User user = signIn("omar@example.com");
        currentLocation(user, "loc-home", 0);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.editNameLocation);
        name.setText("Casa");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> "Casa".equals(cloud.state.row("locations", "loc-home").optString("name")));

        screen.findViewById(R.id.btnRooms).performClick();
        until(() -> "1".equals(cloud.state.row("members", "loc-home/" + user.uid).optString("interface_type")));
        assertEquals(91, shadowOf(screen).getResultCode());
    }

    // Job 3.3: the position picked on the acquisition screen is sent to the server and watched by a geofence; then removed.
    @Test
    public void setAndRemoveLocationPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        User user = signIn("nora@example.com");
        currentLocation(user, "loc-home", 0);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        screen.findViewById(R.id.btnUpdatePosition).performClick();
        clickPositive();
        clickPositive(); // "automatic": the position acquisition screen
        Intent acquire = started(screen, ZalnovelPositionAcquisitionActivity.class);
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        shadowOf(screen).receiveResult(acquire, Activity.RESULT_OK, new Intent().putExtra("position", fix));
        JSONObject row = cloud.state.row("locations", "loc-home");
        until(() -> row.optDouble("lat") == 40.4168 && row.optDouble("long", row.optDouble("lng")) == -3.7038);
        until(() -> geofencing.GeofenceManager.getInstance(context).hasPendingGeofences());

        screen.findViewById(R.id.btnRemovePosition).performClick();
        clickPositive();
        until(() -> row.optDouble("lat") == -180.0);
    }

    // Job 3.4: a superuser forces "I am in" and then "I left" the current location.
    @Test
    public void forceEnterAndExitLocation() throws Exception {
        User user = signIn("ugo@example.com");
        user.superuser = true;
        user.save(context);
        Location home = currentLocation(user, "loc-home", 0);
        home.lat = 41.3874; // a location with coordinates (one without counts as always entered)
        home.lng = 2.1686;
        home.cache(context);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        JSONObject member = cloud.state.row("members", "loc-home/" + user.uid);
        screen.findViewById(R.id.btnForceEnter).performClick();
        until(() -> member.optBoolean("inside"));
        screen.findViewById(R.id.btnForceExit).performClick();
        until(() -> member.has("inside") && !member.optBoolean("inside"));
    }

    // Job 3.6: the owner deletes an empty location: gone on the server and in the app, screen closes with 90.
    @Test
    public void deleteEmptyLocation() throws Exception {
        User user = signIn("tomas@example.com");
        currentLocation(user, "loc-home", 0);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        screen.findViewById(R.id.btnRemoveLocation).performClick();
        clickPositive();
        until(screen::isFinishing);
        assertEquals(90, shadowOf(screen).getResultCode());
        assertNull(cloud.state.row("locations", "loc-home"));
        assertNull(Location.getLocation(context, "loc-home"));
    }

    // Job 3.5: the location's logo is picked from the gallery and uploaded; its header colour is picked and sent.
    @Test
    public void customizeLocationLogoAndColour() throws Exception {
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-home", 0);
        cloud.state.row("locations", "loc-home").put("features", new JSONObject().put("has_customization", true));
        offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo("loc-home")).cache(context);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linlaCustomization).getVisibility());

        screen.findViewById(R.id.ivLogo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // choose from the gallery
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(5, pick.requestCode);
        android.net.Uri image = galleryImage();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        until(() -> cloud.state.row("locations", "loc-home").has("logo"));

        screen.findViewById(R.id.viewColor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.etHtmlCode)).setText("#FF8800");
        clickPositive();
        until(() -> "#FF8800".equals(cloud.state.row("locations", "loc-home").optString("header_color")));
    }

    // Job 3.8: a room's settings (from its device list's menu) rename it and upload its background picture.
    @Test
    public void editRoomNameAndBackground() throws Exception {
        User user = signIn("pau@example.com");
        Room room = roomOfCurrentLocation(user, "Salon");
        LocationKitDevicesActivity devices = Robolectric.buildActivity(LocationKitDevicesActivity.class,
                new Intent(context, LocationKitDevicesActivity.class).putExtra("room", room)
                        .putExtra("permission_type", Location.UserSettings.PermissionType.OWNER.name())).setup().get();
        shadowOf(devices).clickMenuItem(R.id.action_room_settings);
        ShadowActivity.IntentForResult open = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(RoomSettingsActivity.class.getName(), open.intent.getComponent().getClassName());
        RoomSettingsActivity settings = Robolectric.buildActivity(RoomSettingsActivity.class, open.intent).setup().get();

        EditText name = settings.findViewById(R.id.etName);
        name.setText("Living room");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> "Living room".equals(cloud.state.row("rooms", room.uid).optString("name")));

        settings.findViewById(R.id.ivBackground).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // choose from the gallery
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        android.net.Uri image = galleryImage();
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        until(() -> cloud.state.row("rooms", room.uid).has("background"));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    // Job 3.9: on a home showing rooms, releasing a room's button opens its device list, whose last row adds a device.
    @Test
    public void roomButtonOpensItsDeviceList() throws Exception {
        User user = signIn("vera@example.com");
        cloud.state.table("devices").put("D-SW", new JSONObject().put("uid", "D-SW").put("type", 2).put("desc", "Lamp")
                .put("room_uid", "room-cocina").put("loc_uid", "loc-home").put("status", 0));
        currentLocation(user, "loc-home", 0);
        cloud.state.row("members", "loc-home/" + user.uid).put("interface_type", 1); // main window: rooms
        roomOfCurrentLocation(user, "Cocina");
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        View[] button = new View[1];
        until(() -> (button[0] = roomButton(home, "Cocina")) != null);
        button[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent open = started(home, LocationKitDevicesActivity.class);

        LocationKitDevicesActivity devices = Robolectric.buildActivity(LocationKitDevicesActivity.class, open).setup().get();
        ExpandableListView list = devices.findViewById(R.id.expandableListKitDevices);
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("D-SW", ((app.data.DeviceTreeNode) list.getExpandableListAdapter().getGroup(0)).parent.uid);
        View addRow = list.getExpandableListAdapter().getGroupView(1, true, null, list);
        ((android.view.ViewGroup) addRow).getChildAt(0).performClick(); // the "add device" card
        assertNotNull(started(devices, ScanDeviceActivity.class));
    }

    /** The home grid's button of the room with this name, once bound. */
    private static View roomButton(LocationMainActivity home, String name) {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView label = row.findViewById(R.id.tvCategoryName);
            if (label != null && name.contentEquals(label.getText())) return row.findViewById(R.id.ibCategory);
        }
        return null;
    }

    // Job 9.1: the drawer's reservations entry lists the location's rooms for reservations; an unconfigured one opens its configuration.
    @Test
    public void reservationsEntryListsRoomsToReserve() throws Exception {
        User user = signIn("rut@example.com");
        reservationHome(user);
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        View entry = home.findViewById(R.id.layoutReservations);
        until(() -> entry.getVisibility() == View.VISIBLE && shadowOf(entry).getOnClickListener() != null);
        entry.performClick();
        Intent open = started(home, ReservationConfigListActivity.class);

        ReservationConfigListActivity list = Robolectric.buildActivity(ReservationConfigListActivity.class, open).setup().get();
        until(() -> list.listView.getAdapter() != null);
        assertEquals(2, list.listView.getAdapter().getCount());
        View unconfigured = null;
        for (int i = 0; i < 2; i++) {
            View row = list.listView.getAdapter().getView(i, null, list.listView);
            TextView name = row.findViewById(R.id.tvRoomName);
            if (name != null && "Despacho".contentEquals(name.getText())) unconfigured = row;
        }
        unconfigured.performClick();
        Intent configure = started(list, ReservationConfigCreationActivity.class);
        assertEquals("room-despacho", new JSONObject(configure.getStringExtra("room")).getString("uid"));
    }

    // Job 9.2: a room's reservation schedule is created (all day, Mondays), then deleted.
    @Test
    public void roomReservationScheduleCreatedAndDeleted() throws Exception {
        User user = signIn("ciro@example.com");
        Room room = roomOfCurrentLocation(user, "Despacho");
        Intent intent = new Intent(context, ReservationConfigCreationActivity.class).putExtra("room", room.toJson().toString());
        ReservationConfigCreationActivity create = Robolectric.buildActivity(ReservationConfigCreationActivity.class, intent).setup().get();
        create.findViewById(R.id.swAllDay).performClick();
        create.findViewById(R.id.checkMonday).performClick();
        create.findViewById(R.id.btnSaveRoomConfig).performClick();
        until(create::isFinishing);
        JSONObject config = cloud.state.row("room_configs", room.uid);
        assertTrue(config.optBoolean("monday"));
        assertTrue(config.optBoolean("all_day"));

        Intent edit = new Intent(context, ReservationConfigCreationActivity.class).putExtra("room", room.toJson().toString())
                .putExtra("room_configuration", shadowOf(create).getResultIntent().getStringExtra("room_configuration"));
        ReservationConfigCreationActivity editor = Robolectric.buildActivity(ReservationConfigCreationActivity.class, edit).setup().get();
        editor.findViewById(R.id.btnDeleteRoomConfig).performClick();
        clickPositive();
        until(() -> cloud.state.row("room_configs", room.uid) == null);
    }

    /** The user's owned location with reservations, a configured room "Sala" and an unconfigured "Despacho". */
    private void reservationHome(User user) throws Exception {
        currentLocation(user, "loc-home", 0);
        cloud.state.row("locations", "loc-home").put("features", new JSONObject().put("has_reservations", true));
        cloud.state.table("rooms").put("room-sala", new JSONObject().put("uid", "room-sala").put("loc_uid", "loc-home")
                .put("name", "Sala").put("type", 0).put("allows_reservations", 1));
        cloud.state.table("room_configs").put("room-sala", new JSONObject().put("room_uid", "room-sala")
                .put("all_day", true).put("monday", true).put("block_minutes", 60).put("limit_minutes", 60).put("number_of_users", 1));
        roomOfCurrentLocation(user, "Despacho");
    }

    /** A room of the signed-in user's current (owned) location, as the app caches it. */
    private Room roomOfCurrentLocation(User user, String name) throws Exception {
        if (cloud.state.row("members", "loc-home/" + user.uid) == null) currentLocation(user, "loc-home", 0);
        JSONObject row = new JSONObject().put("uid", "room-" + name.toLowerCase()).put("loc_uid", "loc-home")
                .put("name", name).put("type", 0);
        cloud.state.table("rooms").put(row.getString("uid"), row);
        Location home = offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo("loc-home"));
        home.cache(context);
        for (Room room : home.rooms) {
            if (room.uid.equals(row.getString("uid"))) return room;
        }
        throw new AssertionError("room not fetched");
    }

    /** A picture the gallery hands back (a content URI the resolver opens). */
    private android.net.Uri galleryImage() {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri image = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(context.getContentResolver()).registerInputStream(image, new java.io.ByteArrayInputStream(png.toByteArray()));
        return image;
    }

    /** Presses the positive button of the dialog shown last. */
    private void clickPositive() {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts one of the given class (other starts are skipped); its intent. */
    private Intent started(android.app.Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
