/*
 * Robolectric tests drive the app's location, room, reservation, clock-in and access screens
 * against the server-side state in cloud.state. The tests seed its tables before building a screen
 * and read them back afterwards. Each test signs a user in, makes a location current, builds the
 * screen under test, and then presses views or feeds activity results. It then polls with until
 * until the server rows, local store, toasts or dialogs reach the expected state. Private helpers
 * open nested screens by following the intents each screen starts, press dialog buttons, build
 * gallery images, seed rooms and reservation configurations, and find list rows or action buttons
 * that may not be laid out yet.
 */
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

import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.sylemex.zalnovel.attendance.ZalnovelAttendanceSystemConfigActivity;
import com.sylemex.zalnovel.clockins.UserClockinListActivity;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.location.RoomSettingsActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigCreationActivity;
import com.sylemex.zalnovel.reservations.ReservationConfigListActivity;
import com.sylemex.zalnovel.reservations.ReservationsCalendarActivity;
import com.sylemex.zalnovel.position.ZalnovelPositionAcquisitionActivity;
import com.sylemex.zalnovel.utils.AddressGeocoderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Locations and rooms, reservations and clock-ins. */
public class LocationJobsTest extends AppTestBase {

    // The drawer's "add location" dialog creates a location on the server and opens it as the default one.
    @Test
    public void addLocationFromDrawerCreatesIt() throws Exception {
        // Tests open this way: sign in, then make loc-home current before any screen is built,
        // passing 0 here and 2 in the tests that describe the user as a guest.
        User user = signIn("lena@example.com");
        currentLocation(user, "loc-home", 0);
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        View add = home.findViewById(R.id.layoutAddLocation);
        // The drawer's click listener may not be attached yet when setup returns, so the test
        // polls for it before clicking.
        until(() -> shadowOf(add).getOnClickListener() != null);
        add.performClick();
        // The add dialog is read through ShadowDialog and its own input and accept views, not
        // through alert-dialog buttons.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("Beach house");
        dialog.findViewById(R.id.btnAccept).performClick();
        // started drains the home's started intents until one targets LocationMainActivity, which
        // is how the new location being opened shows up.
        started(home, LocationMainActivity.class); // the home restarts on the new location

        // The new row is found by name because its uid is made on creation; the membership key is
        // that uid, a slash and the user uid, and the creator's permission_type must be 0.
        JSONObject created = cloud.state.rows("locations", "name", "Beach house").get(0);
        String uid = created.getString("loc_uid");
        assertEquals(0, cloud.state.row("members", uid + "/" + user.uid).getInt("permission_type"));
        // The location must also reach the local store, not only the server, and the old home must
        // be finishing after it starts the new one.
        assertNotNull(Location.getLocation(context, uid));
        assertTrue(home.isFinishing());
    }

    // The settings screen renames the location (keyboard "done"), sets its main window to rooms and
    // switches its notifications.
    @Test
    public void locationSettingsRenameAndMainWindow() throws Exception {
        User user = signIn("omar@example.com");
        currentLocation(user, "loc-home", 0);
        // The settings screen is built from the intent that hubRow returns for the location row of
        // the settings hub.
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        EditText name = screen.findViewById(R.id.editNameLocation);
        name.setText("Casa");
        // Saving is triggered by the keyboard's done action, so the editor action is sent after
        // setText; the server row is then polled for the new name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> "Casa".equals(cloud.state.row("locations", "loc-home").optString("name")));

        // Choosing rooms writes interface_type 1 to the member row, not to the location row, and
        // the screen sets result code 91 for its caller.
        screen.findViewById(R.id.btnRooms).performClick();
        until(() -> "1".equals(cloud.state.row("members", "loc-home/" + user.uid).optString("interface_type")));
        assertEquals(91, shadowOf(screen).getResultCode());

        android.widget.CompoundButton silence = screen.findViewById(R.id.swNotifications); // checked = notifications off
        boolean silencedBefore = silence.isChecked();
        // The switch is marked pressed before performClick, as a real touch would leave it.
        silence.setPressed(true); // a finger's tap
        silence.performClick();
        // Worked case: if the switch starts checked (silenced), the tap unchecks it, notifying
        // becomes "true" and the member row must read "true"; a switch that starts unchecked gives
        // "false" on both sides.
        String notifying = String.valueOf(silencedBefore); // the tap turns them on if they were off, and off if on
        until(() -> notifying.equals(cloud.state.row("members", "loc-home/" + user.uid).optString("notification")));
        // The presenter's own copy of the user settings must hold the same value the server
        // received.
        assertEquals(silencedBefore, screen.presenter.location.userSettings.notification);
    }

    // Superuser: the firmware-channel switch of the location's settings saves its firmware_updates_env.
    @Test
    public void superuserFirmwareChannelSwitchIsSaved() throws Exception {
        User user = signIn("omar@example.com");
        currentLocation(user, "loc-home", 0);
        // The superuser flag is written straight into the local user table, for every row because
        // the where clause is null, before the screen is built, so the screen sees the flag when
        // it sets up.
        android.content.ContentValues superuser = new android.content.ContentValues();
        superuser.put("superuser", "true");
        database.DatabaseHelper.getInstance(context).getWritableDatabase().update("user", superuser, null, null);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();

        // Pressing the development firmware switch must store firmware_updates_env 1 on the
        // location row.
        android.widget.CompoundButton developmentFirmware = screen.findViewById(R.id.swFirmwareDev);
        developmentFirmware.setPressed(true);
        developmentFirmware.performClick();
        until(() -> "1".equals(cloud.state.row("locations", "loc-home").optString("firmware_updates_env")));
    }

    // The position picked on the acquisition screen is sent to the server and watched by a geofence; then removed.
    @Test
    public void setAndRemoveLocationPosition() throws Exception {
        // Fine, coarse and background location permissions are granted here; the wizard test below
        // grants none, and its acquisition screen starts a setup wizard.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        User user = signIn("nora@example.com");
        currentLocation(user, "loc-home", 0);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        screen.findViewById(R.id.btnUpdatePosition).performClick();
        // The first positive press answers the update prompt; the second picks the automatic mode.
        clickPositive();
        clickPositive(); // "automatic": the position acquisition screen
        Intent acquire = started(screen, ZalnovelPositionAcquisitionActivity.class);
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        // The acquisition screen is never built; its result is handed straight to the settings
        // screen as RESULT_OK, with a Location under the extra "position".
        shadowOf(screen).receiveResult(acquire, Activity.RESULT_OK, new Intent().putExtra("position", fix));
        // row is fetched once and then polled, so the checks only see server changes made to this
        // same JSONObject; the fallback reads "lng" only when "long" is absent.
        JSONObject row = cloud.state.row("locations", "loc-home");
        until(() -> row.optDouble("lat") == 40.4168 && row.optDouble("long", row.optDouble("lng")) == -3.7038);
        // Setting a position must also leave GeofenceManager holding pending geofences.
        until(() -> geofencing.GeofenceManager.getInstance(context).hasPendingGeofences());

        screen.findViewById(R.id.btnRemovePosition).performClick();
        clickPositive();
        // After removal the test waits for lat on the same row to read -180.0, not for the field
        // to vanish.
        until(() -> row.optDouble("lat") == -180.0);
    }

    // Removing the position stops watching the location's geofence.
    @Test
    public void removedPositionStopsItsGeofence() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        User user = signIn("rita@example.com");
        currentLocation(user, "loc-home", 0);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        screen.findViewById(R.id.btnUpdatePosition).performClick();
        clickPositive();
        clickPositive(); // "automatic"
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        // The intent found by started is passed straight to receiveResult, so no acquisition
        // screen is built in this test.
        shadowOf(screen).receiveResult(started(screen, ZalnovelPositionAcquisitionActivity.class), Activity.RESULT_OK, new Intent().putExtra("position", fix));
        until(() -> geofencing.GeofenceManager.getInstance(context).hasPendingGeofences());

        screen.findViewById(R.id.btnRemovePosition).performClick();
        clickPositive();
        // The pending geofences must clear once the position is removed.
        until(() -> !geofencing.GeofenceManager.getInstance(context).hasPendingGeofences());
    }

    // Automatic positioning without the location permission runs the phone-setup
    // wizard first; left early, the wizard tells which checks pass, and positioning ends without a fix.
    @Test
    public void positionAcquisitionRunsSetupWizardFirst() throws Exception {
        // No location permission is granted in this test, unlike the two position tests above.
        User user = signIn("sinpermiso@example.com");
        currentLocation(user, "loc-home", 0);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        screen.findViewById(R.id.btnUpdatePosition).performClick();
        clickPositive();
        clickPositive(); // "automatic"
        // The acquisition screen is built from the intent the settings screen started, and on
        // setup it starts the wizard for a result with request code 1.
        ZalnovelPositionAcquisitionActivity acquisition = Robolectric.buildActivity(ZalnovelPositionAcquisitionActivity.class,
                started(screen, ZalnovelPositionAcquisitionActivity.class)).setup().get();
        ShadowActivity.IntentForResult checks = shadowOf(acquisition).getNextStartedActivityForResult();
        assertEquals(1, checks.requestCode);
        com.sylemex.zalnovel.user.checks.MobileConfigureWizard wizard = Robolectric.buildActivity(
                com.sylemex.zalnovel.user.checks.MobileConfigureWizard.class, checks.intent).setup().get();
        // Back and then the positive button of the exit prompt finish the wizard early; its result
        // code and intent are handed back to the acquisition screen through receiveResult.
        wizard.onBackPressed();
        clickPositive(); // leave the wizard
        assertTrue(wizard.isFinishing());
        shadowOf(acquisition).receiveResult(checks.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        until(acquisition::isFinishing);
        // Without a fix, the acquisition screen finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(acquisition).getResultCode());
    }

    // Manual mode: an address picked in the address search becomes the location's position.
    @Test
    public void positionFromAddressSearch() throws Exception {
        User user = signIn("sara@example.com");
        currentLocation(user, "loc-home", 0);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        screen.findViewById(R.id.btnUpdatePosition).performClick();
        clickPositive();
        // The negative button of the mode prompt picks manual entry, which starts
        // AddressGeocoderActivity for a result.
        clickButton(DialogInterface.BUTTON_NEGATIVE); // "manual": search an address
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddressGeocoderActivity.class.getName(), search.intent.getComponent().getClassName());
        android.location.Address address = new android.location.Address(java.util.Locale.US);
        address.setLatitude(43.2630);
        address.setLongitude(-2.9350);
        // The Address comes back under "address_selected"; its coordinates reach the location row,
        // and the accuracy stored for an address pick must be 300.0.
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("address_selected", address));
        JSONObject row = cloud.state.row("locations", "loc-home");
        until(() -> row.optDouble("lat") == 43.2630 && row.optDouble("long") == -2.9350);
        assertEquals(300.0, row.optDouble("accuracy"), 0.001);
    }

    // The owner deletes an empty location: gone on the server and in the app, screen closes with 90.
    @Test
    public void deleteEmptyLocation() throws Exception {
        User user = signIn("tomas@example.com");
        currentLocation(user, "loc-home", 0);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        // The remove press only asks for confirmation; nothing reaches the server until the
        // positive button is pressed.
        screen.findViewById(R.id.btnRemoveLocation).performClick();
        clickPositive();
        until(screen::isFinishing);
        // The caller receives result code 90, and both the server row and the local location must
        // be gone.
        assertEquals(90, shadowOf(screen).getResultCode());
        assertNull(cloud.state.row("locations", "loc-home"));
        assertNull(Location.getLocation(context, "loc-home"));
    }

    // The location's logo is picked from the gallery and uploaded (then removed); its header colour is picked and sent.
    @Test
    public void customizeLocationLogoAndColour() throws Exception {
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-home", 0);
        // has_customization is set on the server row, and the location is refetched off the main
        // thread and cached, so the settings screen built next shows its customization section.
        cloud.state.row("locations", "loc-home").put("features", new JSONObject().put("has_customization", true));
        offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo("loc-home")).cache(context);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linlaCustomization).getVisibility());

        screen.findViewById(R.id.ivLogo).performClick();
        // Item 0 of the logo menu is the gallery, whose pick is started with request code 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // choose from the gallery
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(5, pick.requestCode);
        android.net.Uri image = galleryImage();
        // The upload counts as done only when the server row has a logo field and the presenter's
        // location has a logo.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        until(() -> cloud.state.row("locations", "loc-home").has("logo"));
        until(() -> screen.presenter.location.logo != null);

        screen.findViewById(R.id.ivLogo).performClick();
        // Item 1 of the same menu removes the logo; both the server field and the presenter's logo
        // must clear.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // remove it again
        until(() -> !cloud.state.row("locations", "loc-home").has("logo") && screen.presenter.location.logo == null);

        screen.findViewById(R.id.viewColor).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.etHtmlCode)).setText("#FF8800");
        clickPositive();
        // The HTML code typed into the picker must reach the location row's header_color once
        // confirmed.
        until(() -> "#FF8800".equals(cloud.state.row("locations", "loc-home").optString("header_color")));
    }

    // A logo whose link has no version part ("?...") is removed as well.
    @Test
    public void removeLocationLogoWithoutVersion() throws Exception {
        User user = signIn("ines@example.com");
        currentLocation(user, "loc-home", 0);
        // The logo is a file path without a "?" part, set before the fetch so the screen loads
        // exactly that value.
        cloud.state.row("locations", "loc-home").put("features", new JSONObject().put("has_customization", true))
                .put("logo", "/api/1.0/files/logo-loc-home");
        offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo("loc-home")).cache(context);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        screen.findViewById(R.id.ivLogo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // remove it
        until(() -> !cloud.state.row("locations", "loc-home").has("logo") && screen.presenter.location.logo == null);
    }

    // A room's settings (from its device list's menu) rename it and upload its background picture.
    @Test
    public void editRoomNameAndBackground() throws Exception {
        User user = signIn("pau@example.com");
        Room room = roomOfCurrentLocation(user, "Salon");
        // interface_type 1 on the member row is what lets openRoom find room buttons on the home.
        cloud.state.row("members", "loc-home/" + user.uid).put("interface_type", 1); // main window: rooms
        LocationKitDevicesActivity devices = openRoom("Salon");
        // The room settings menu entry starts RoomSettingsActivity for a result, and the test
        // builds that screen from the intent.
        shadowOf(devices).clickMenuItem(R.id.action_room_settings);
        ShadowActivity.IntentForResult open = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(RoomSettingsActivity.class.getName(), open.intent.getComponent().getClassName());
        RoomSettingsActivity settings = Robolectric.buildActivity(RoomSettingsActivity.class, open.intent).setup().get();

        EditText name = settings.findViewById(R.id.etName);
        name.setText("Living room");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> "Living room".equals(cloud.state.row("rooms", room.uid).optString("name")));

        settings.findViewById(R.id.ivBackground).performClick();
        // In this menu the gallery is item 1, unlike the logo menu, where it is item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // choose from the gallery
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        android.net.Uri image = galleryImage();
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        until(() -> cloud.state.row("rooms", room.uid).has("background"));
        // After the upload, the room settings screen must have set RESULT_OK for the device list.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    // On a home showing rooms, releasing a room's button opens its device list, whose last row adds a device.
    @Test
    public void roomButtonOpensItsDeviceList() throws Exception {
        User user = signIn("vera@example.com");
        // The device is seeded with room_uid room-cocina before the room exists; that matches the
        // uid roomOfCurrentLocation derives from "Cocina".
        cloud.state.table("devices").put("D-SW", new JSONObject().put("uid", "D-SW").put("type", 2).put("desc", "Lamp")
                .put("room_uid", "room-cocina").put("loc_uid", "loc-home").put("status", 0));
        currentLocation(user, "loc-home", 0);
        cloud.state.row("members", "loc-home/" + user.uid).put("interface_type", 1); // main window: rooms
        roomOfCurrentLocation(user, "Cocina");
        LocationKitDevicesActivity devices = openRoom("Cocina");
        ExpandableListView list = devices.findViewById(R.id.expandableListKitDevices);
        // Once loaded, the list has exactly two groups: the seeded device in group 0 and the
        // add-device row in group 1.
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("D-SW", ((app.data.DeviceTreeNode) list.getExpandableListAdapter().getGroup(0)).parent.uid);
        // The add row is built through the adapter's getGroupView instead of being read from the
        // screen, and its first child is clicked.
        View addRow = list.getExpandableListAdapter().getGroupView(1, true, null, list);
        ((android.view.ViewGroup) addRow).getChildAt(0).performClick(); // the "add device" card
        assertNotNull(started(devices, ScanDeviceActivity.class));
    }

    /** The device list of the room with this name, as releasing its button on the home (showing rooms) opens it. */
    private LocationKitDevicesActivity openRoom(String name) {
        // until retries roomButton and keeps the match in a one-element array, because a lambda
        // cannot assign a local variable.
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        View[] button = new View[1];
        until(() -> (button[0] = roomButton(home, name)) != null);
        // A DOWN and then an UP event reproduce a press and release; the device list is then built
        // from the intent the home starts.
        button[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return Robolectric.buildActivity(LocationKitDevicesActivity.class, started(home, LocationKitDevicesActivity.class)).setup().get();
    }

    /** The home grid's button of the room with this name, once bound. */
    private static View roomButton(LocationMainActivity home, String name) {
        // The null check on grid in the loop condition makes an unlaid home return null, so the
        // caller keeps polling; only bound children are searched, and the match returns the row's
        // ibCategory view, not the row.
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            TextView label = row.findViewById(R.id.tvCategoryName);
            if (label != null && name.contentEquals(label.getText())) return row.findViewById(R.id.ibCategory);
        }
        return null;
    }

    // The drawer's reservations entry lists the location's rooms for reservations; an unconfigured one opens its configuration.
    @Test
    public void reservationsEntryListsRoomsToReserve() throws Exception {
        User user = signIn("rut@example.com");
        reservationHome(user);
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        View entry = home.findViewById(R.id.layoutReservations);
        // The reservations entry is waited for until it is both visible and clickable, since the
        // home shows it only after loading.
        until(() -> entry.getVisibility() == View.VISIBLE && shadowOf(entry).getOnClickListener() != null);
        entry.performClick();
        Intent open = started(home, ReservationConfigListActivity.class);

        ReservationConfigListActivity list = Robolectric.buildActivity(ReservationConfigListActivity.class, open).setup().get();
        until(() -> list.listView.getAdapter() != null);
        // Both seeded rooms are listed; rows are built with getView so their names can be compared
        // without laying out the list.
        assertEquals(2, list.listView.getAdapter().getCount());
        View unconfigured = null;
        for (int i = 0; i < 2; i++) {
            View row = list.listView.getAdapter().getView(i, null, list.listView);
            TextView name = row.findViewById(R.id.tvRoomName);
            if (name != null && "Despacho".contentEquals(name.getText())) unconfigured = row;
        }
        unconfigured.performClick();
        // A room without a configuration opens ReservationConfigCreationActivity, which gets the
        // room as a JSON string under "room".
        Intent configure = started(list, ReservationConfigCreationActivity.class);
        assertEquals("room-despacho", new JSONObject(configure.getStringExtra("room")).getString("uid"));
    }

    /** The screen that a room's row of the reservations list (opened by the home drawer's reservations entry) starts. */
    private <T extends android.app.Activity> T roomOfReservations(String roomName, Class<T> screen) {
        // Every row whose name matches is clicked, and started then waits for the class the caller
        // asked for, skipping other starts; one helper therefore reaches the calendar or the
        // creation screen.
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        View entry = home.findViewById(R.id.layoutReservations);
        until(() -> entry.getVisibility() == View.VISIBLE && shadowOf(entry).getOnClickListener() != null);
        entry.performClick();
        ReservationConfigListActivity list = Robolectric.buildActivity(ReservationConfigListActivity.class,
                started(home, ReservationConfigListActivity.class)).setup().get();
        until(() -> list.listView.getAdapter() != null);
        for (int i = 0; i < list.listView.getAdapter().getCount(); i++) {
            View row = list.listView.getAdapter().getView(i, null, list.listView);
            // Rows come from getView with no recycled view, so each click acts on a fresh view the
            // adapter has just bound.
            if (roomName.contentEquals(((TextView) row.findViewById(R.id.tvRoomName)).getText())) row.performClick();
        }
        return Robolectric.buildActivity(screen, started(list, screen)).setup().get();
    }

    /** The calendar that a room's row of the location's reservations list opens (a configured room). */
    private ReservationsCalendarActivity calendarOf(String roomName) {
        // This suits only a configured room; for an unconfigured room the list starts the creation
        // screen instead.
        return roomOfReservations(roomName, ReservationsCalendarActivity.class);
    }

    // A room's reservation schedule is created (all day, Mondays); the settings entry of the
    // room's calendar opens it for editing, where it is deleted and the calendar closes.
    @Test
    public void roomReservationScheduleCreatedAndDeleted() throws Exception {
        User user = signIn("ciro@example.com");
        reservationHome(user);
        // roomOfCurrentLocation returns the already seeded Despacho room, whose uid keys its
        // room_configs row.
        Room room = roomOfCurrentLocation(user, "Despacho");
        ReservationConfigCreationActivity create = roomOfReservations("Despacho", ReservationConfigCreationActivity.class);
        create.findViewById(R.id.swAllDay).performClick();
        create.findViewById(R.id.checkMonday).performClick();
        // Saving with all day and Monday set must finish the creation screen and store both flags
        // under the room's uid.
        create.findViewById(R.id.btnSaveRoomConfig).performClick();
        until(create::isFinishing);
        JSONObject config = cloud.state.row("room_configs", room.uid);
        assertTrue(config.optBoolean("monday"));
        assertTrue(config.optBoolean("all_day"));

        // Now that it is configured, Despacho opens its calendar, and the calendar's settings item
        // starts the creation screen again, prefilled with Monday checked.
        ReservationsCalendarActivity calendar = calendarOf("Despacho");
        shadowOf(calendar).clickMenuItem(R.id.action_room_settings);
        ShadowActivity.IntentForResult edit = shadowOf(calendar).getNextStartedActivityForResult();
        ReservationConfigCreationActivity editor = Robolectric.buildActivity(ReservationConfigCreationActivity.class, edit.intent).setup().get();
        assertTrue(editor.mondayCheck.isChecked());
        editor.findViewById(R.id.btnDeleteRoomConfig).performClick();
        clickPositive();
        until(() -> cloud.state.row("room_configs", room.uid) == null);
        until(editor::isFinishing);
        // The editor's result is fed back by hand, and the calendar must finish once its room's
        // schedule is deleted.
        shadowOf(calendar).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(calendar.isFinishing());
    }

    // Edit: with 60-minute blocks and a 120-minute limit, hours of 09:00 to 12:00 (three blocks) are accepted.
    @Test
    public void scheduleHoursOfWholeBlocksAccepted() throws Exception {
        User user = signIn("vera@example.com");
        reservationHome(user);
        // Worked case: begin 09:00 and end 11:00, with 60-minute blocks from reservationHome and a
        // 120-minute limit; moving the end to 12:00 makes 180 minutes, three whole blocks, and the
        // field must show "12:00".
        cloud.state.row("room_configs", "room-sala").put("all_day", false).put("begin", "2000-01-01 09:00:00")
                .put("end", "2000-01-01 11:00:00").put("limit_minutes", 120);
        ReservationsCalendarActivity calendar = calendarOf("Sala");
        shadowOf(calendar).clickMenuItem(R.id.action_room_settings);
        ReservationConfigCreationActivity editor = Robolectric.buildActivity(ReservationConfigCreationActivity.class,
                shadowOf(calendar).getNextStartedActivityForResult().intent).setup().get();
        // The hours-to field opens a picker dialog, whose pickerHours value is set to 12 and
        // confirmed.
        editor.hoursToLayout.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.pickerHours)).setValue(12);
        clickPositive();
        assertEquals("12:00", editor.hoursToText.getText().toString());
    }

    // In a configured room's calendar the user books tomorrow's first block, then cancels it.
    @Test
    public void bookAndCancelReservationInCalendar() throws Exception {
        User user = signIn("gala@example.com");
        reservationHome(user);
        ReservationsCalendarActivity calendar = calendarOf("Sala");
        // The next day is shown, and its list is polled until it holds at least one block.
        calendar.findViewById(R.id.btnNextDay).performClick();
        until(() -> calendar.listView.getAdapter() != null && calendar.listView.getAdapter().getCount() > 0);

        // Row 0 is the day's first block; its create card books it for the signed-in user.
        calendar.listView.getAdapter().getView(0, null, calendar.listView).findViewById(R.id.cvCreateReservation).performClick();
        until(() -> !cloud.state.rows("reservations", "room_uid", "room-sala").isEmpty());
        JSONObject booked = cloud.state.rows("reservations", "room_uid", "room-sala").get(0);
        assertEquals(user.uid, booked.getString("user_uid"));

        // After booking, the first row must show the mine marker before its remove card is
        // pressed.
        until(() -> calendar.listView.getAdapter() != null && calendar.listView.getAdapter().getCount() > 0
                && calendar.listView.getAdapter().getView(0, null, calendar.listView)
                        .findViewById(R.id.frameReservationIsMine).getVisibility() == View.VISIBLE);
        calendar.listView.getAdapter().getView(0, null, calendar.listView).findViewById(R.id.cvRemoveReservation).performClick();
        until(() -> cloud.state.rows("reservations", "room_uid", "room-sala").isEmpty());
    }

    // Rule of 9.3: a day the room's schedule excludes shows no blocks to book, only the "day excluded" notice.
    @Test
    public void excludedDayOffersNoBlocks() throws Exception {
        User user = signIn("bea@example.com");
        reservationHome(user);
        // Tomorrow comes from the app's own clock and is formatted in that calendar's time zone,
        // so the excluded date is the day one next-day press shows.
        java.util.Calendar tomorrow = database.CalendarUtils.getNow(context);
        tomorrow.add(java.util.Calendar.DAY_OF_YEAR, 1);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        day.setTimeZone(tomorrow.getTimeZone());
        cloud.state.row("room_configs", "room-sala").put("excluded_days", new org.json.JSONArray().put(day.format(tomorrow.getTime())));
        ReservationsCalendarActivity calendar = calendarOf("Sala");
        // The first wait lets the calendar finish loading today before the next-day press.
        until(() -> calendar.listView.getAdapter() != null); // today can be booked
        calendar.findViewById(R.id.btnNextDay).performClick();
        until(() -> calendar.invalidDayText.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.reservations_list_day_excluded), calendar.invalidDayText.getText().toString());
        // On an excluded day, the block list is GONE and the notice text is shown instead.
        assertEquals(View.GONE, calendar.listView.getVisibility());
    }

    // A guest's order to a device in a room with reservations is stopped (reservation/check) without a
    // reservation now, and goes through (device/action) once the guest holds one.
    @Test
    public void reservationPolicyGatesGuestAction() throws Exception {
        User user = signIn("olga@example.com");
        // The Sala row is seeded with allows_reservations 1 before roomOfCurrentLocation runs,
        // because that helper keeps an existing room row as it is.
        currentLocation(user, "loc-home", 2);
        cloud.state.table("rooms").put("room-sala", new JSONObject().put("uid", "room-sala").put("loc_uid", "loc-home")
                .put("name", "Sala").put("type", 0).put("allows_reservations", 1));
        roomOfCurrentLocation(user, "Sala");
        online();
        cloud.state.table("devices").put("D-SW", new JSONObject().put("uid", "D-SW").put("type", 2).put("room_uid", "room-sala")
                .put("loc_uid", "loc-home").put("remote", true).put("bluetooth_id", "1A2B3C02").put("desc", "Lamp").put("status", 0));
        // The device is fetched off the main thread and cached, and the screen gets the copy read
        // back from the local store by Device.getDevice.
        Device lamp = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-SW"));
        lamp.cache(context);
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(context, DeviceInfoActivity.class).putExtra("device", Device.getDevice(context, "D-SW"))).setup().get();

        actionButton(screen).performClick();
        // Without a reservation, the order is refused with the out-of-schedule toast and the
        // device status stays 0 on the server.
        until(() -> context.getString(R.string.reservations_action_out_of_schedule).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cloud.state.row("devices", "D-SW").optInt("status"));

        // The reservation runs from an hour before now to an hour after, written as UTC date-time
        // strings, so the current instant falls inside it and the same press must set the status
        // to 1.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        cloud.state.table("reservations").put("R-1", new JSONObject().put("uid", "R-1").put("room_uid", "room-sala")
                .put("loc_uid", "loc-home").put("user_uid", user.uid)
                .put("begin", utc.format(new java.util.Date(now - 3600000))).put("end", utc.format(new java.util.Date(now + 3600000))));
        actionButton(screen).performClick();
        until(() -> cloud.state.row("devices", "D-SW").optInt("status") == 1);
    }

    // The clock-in screen shows this week's work and break time from the location's clock-ins.
    @Test
    public void clockinListShowsWeekTotals() throws Exception {
        User user = signIn("eloy@example.com");
        currentLocation(user, "loc-home", 2);
        cloud.state.row("locations", "loc-home").put("clockins", true);
        // Dates use today's date in UTC, so all four rows fall on one day of the current week.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String today = day.format(new java.util.Date());
        // Worked case: types follow i % 2 (0, 1, 0, 1), giving in at 08:00, out at 12:00, in at
        // 13:00 and out at 17:30; work is 4h plus 4h 30m, or 8h 30m, and the gap from 12:00 to
        // 13:00 is the 1h 0m break.
        String[] times = {"08:00:00", "12:00:00", "13:00:00", "17:30:00"};
        for (int i = 0; i < times.length; i++) {
            cloud.state.table("clockins").put("C-" + i, new JSONObject().put("uid", "C-" + i).put("loc_uid", "loc-home")
                    .put("user_uid", user.uid).put("type", i % 2).put("date", today + " " + times[i])
                    .put("created_on", today + " " + times[i]).put("modified_on", today + " " + times[i]));
        }
        // A clock-in device's push, tapped, opens home, which opens the user's clock-ins.
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // The push carries the clock-in device as JSON in log_data.device_data with action 300;
        // the service is created and given one start command.
        String checkea = "{\"uid\":\"D-CHK\",\"type\":56,\"loc_uid\":\"loc-home\",\"desc\":\"Fichaje\",\"status\":0}";
        Robolectric.buildService(com.sylemex.zalnovel.ZalnovelFCMService.class, new Intent(context, com.sylemex.zalnovel.ZalnovelFCMService.class)
                .putExtra("data", "{\"action\":300,\"alert\":\"Fichaje\",\"log_data\":{\"device_data\":" + checkea + "}}")).create().startCommand(0, 1);
        android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
        // The notification's content intent is a PendingIntent; its saved intent builds the home,
        // which then starts the user's clock-in list.
        until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class,
                shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        UserClockinListActivity screen = Robolectric.buildActivity(UserClockinListActivity.class,
                started(home, UserClockinListActivity.class)).setup().get();
        until(() -> screen.clockinList.getAdapter() != null);
        assertEquals("8h 30m", screen.workTimeText.getText().toString());
        assertEquals("1h 0m", screen.breakTimeText.getText().toString());
        // The four clock-ins of one day must form a single list entry.
        assertEquals(1, screen.clockinList.getAdapter().getCount());
    }

    // A guest allowed to clock in remotely opens a clock-in (Checkea) device: the clock-in is recorded.
    @Test
    public void openingClockinDeviceClocksIn() throws Exception {
        User user = signIn("lia@example.com");
        currentLocation(user, "loc-home", 2);
        cloud.state.row("locations", "loc-home").put("clockins", true);
        // Both the location's clockins flag and the member's allows_remote_clockins are set here;
        // the failure test below leaves out the clockins flag.
        cloud.state.row("members", "loc-home/" + user.uid).put("allows_remote_clockins", true);
        roomOfCurrentLocation(user, "Entrada");
        cloud.state.table("devices").put("D-CHK", new JSONObject().put("uid", "D-CHK").put("type", 56).put("room_uid", "room-entrada")
                .put("loc_uid", "loc-home").put("bluetooth_id", "1A2B3C56").put("desc", "Fichaje").put("status", 0));
        Device checkea = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-CHK"));
        checkea.cache(context);
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(context, DeviceInfoActivity.class).putExtra("device", Device.getDevice(context, "D-CHK"))).setup().get();
        actionButton(screen).performClick();
        until(() -> !cloud.state.rows("clockins", "user_uid", user.uid).isEmpty());
        assertEquals(0, cloud.state.rows("clockins", "user_uid", user.uid).get(0).getInt("type")); // clocked in
    }

    // An attendance-system contact device not yet added is moved to the entry level and saved (device/update).
    @Test
    public void attendanceConfigSetsDeviceAsEntry() throws Exception {
        User user = signIn("noa@example.com");
        roomOfCurrentLocation(user, "Entrada");
        // The device starts with access_type 1 and disable_control_access false, which the save
        // must change.
        cloud.state.table("devices").put("D-EAC", new JSONObject().put("uid", "D-EAC").put("type", 55).put("room_uid", "room-entrada")
                .put("loc_uid", "loc-home").put("bluetooth_id", "1A2B3C55").put("desc", "Torno").put("status", 0)
                .put("access_type", 1).put("disable_control_access", false));
        Device contact = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-EAC"));
        contact.cache(context);
        ZalnovelAttendanceSystemConfigActivity screen = Robolectric.buildActivity(ZalnovelAttendanceSystemConfigActivity.class, hubRow(R.id.rowMainSettingsAttendance)).setup().get();
        android.widget.ListAdapter levels = screen.listView.getAdapter();
        for (int step = 0; step < 2; step++) { // "not added" -> exit -> entry
            attendanceRow(screen, 2).findViewById(R.id.ivDecreaseLevel).performClick();
        }
        ((android.view.ViewGroup) attendanceRow(screen, 5)).getChildAt(0).performClick(); // save
        // The first child of the row with view type 5 is the save control; saving must write
        // access_type 0 and disable_control_access true to the server row.
        JSONObject row = cloud.state.row("devices", "D-EAC");
        until(() -> "true".equals(row.optString("disable_control_access")) && row.optInt("access_type", -1) == 0);
        // levels is the adapter captured before the clicks; the first row of view type 2 must now
        // hold level 1.
        assertEquals(1, ((ZalnovelAttendanceSystemConfigActivity.ConfigItem) levels.getItem(rowOf(levels, 2))).level);
    }

    /**
     * Builds a fresh view for the first row of the given view type, so clicks on it act on
     * whatever the adapter bound at that position.
     */
    private static View attendanceRow(ZalnovelAttendanceSystemConfigActivity screen, int viewType) {
        android.widget.ListAdapter adapter = screen.listView.getAdapter();
        return adapter.getView(rowOf(adapter, viewType), null, screen.listView);
    }

    /**
     * Scans the positions in order and returns the first whose view type matches; with no match it
     * throws an AssertionError that names the type.
     */
    private static int rowOf(android.widget.ListAdapter adapter, int viewType) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == viewType) return i;
        }
        throw new AssertionError("no row of type " + viewType);
    }

    // Rule of 9.4 (barriers): a guest already inside the barriers cannot open the entry barrier again (582); once
    // outside, the same order passes the barrier check, which records the guest inside.
    @Test
    public void barrierPolicyRefusesSecondEntry() throws Exception {
        User user = signIn("hugo@example.com");
        currentLocation(user, "loc-home", 2);
        // member is the member row object itself; setting inside_barriers on it now, and clearing
        // it later, changes the server state between the two presses.
        JSONObject member = cloud.state.row("members", "loc-home/" + user.uid).put("inside_barriers", true);
        roomOfCurrentLocation(user, "Acceso");
        online();
        // The barrier is an entry device (access_type 0, the value the attendance test sets for
        // entry) flagged is_barrier and remote.
        cloud.state.table("devices").put("D-BAR", new JSONObject().put("uid", "D-BAR").put("type", 55).put("room_uid", "room-acceso")
                .put("loc_uid", "loc-home").put("remote", true).put("bluetooth_id", "1A2B3C57").put("desc", "Barrera")
                .put("status", 0).put("access_type", 0).put("is_barrier", true));
        Device barrier = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-BAR"));
        barrier.cache(context);
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(context, DeviceInfoActivity.class).putExtra("device", Device.getDevice(context, "D-BAR"))).setup().get();
        actionButton(screen).performClick();
        // The refusal toast is formatted with the device description, and no log row may exist for
        // the device.
        until(() -> context.getString(R.string.error_582_already_inside_barriers, "Barrera").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cloud.state.rows("logs", "uid", "D-BAR").isEmpty());

        member.put("inside_barriers", false);
        actionButton(screen).performClick();
        // Once the guest is outside, the press must log the device and set inside_barriers back to
        // true on the same member row.
        until(() -> member.optBoolean("inside_barriers") && !cloud.state.rows("logs", "uid", "D-BAR").isEmpty());
    }

    /** The phone is online (Robolectric's default network has no internet capability). */
    private void online() {
        // Only the active network's capabilities are replaced, with a set that has
        // NET_CAPABILITY_INTERNET.
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    /** The first action button the device screen's list binds. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View actionButton(DeviceInfoActivity screen) {
        // Positions without a bound holder get one created and bound through the adapter, so
        // buttons of rows that are not laid out can still be found.
        RecyclerView list = screen.recyclerView;
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
            }
            View button = holder.itemView.findViewById(R.id.button);
            // The first button that is visible and has a click listener is returned; if there is
            // none, an AssertionError is thrown.
            if (button != null && button.hasOnClickListeners() && button.getVisibility() == View.VISIBLE) return button;
        }
        throw new AssertionError("no action button");
    }

    /** The user's owned location with reservations, a configured room "Sala" and an unconfigured "Despacho". */
    private void reservationHome(User user) throws Exception {
        // Sala's configuration allows every weekday, all day, with 60-minute blocks, a 60-minute
        // limit and number_of_users 1.
        currentLocation(user, "loc-home", 0);
        cloud.state.row("locations", "loc-home").put("features", new JSONObject().put("has_reservations", true));
        // Sala goes straight into the rooms table; the roomOfCurrentLocation call for Despacho
        // then refetches the location, bringing both rooms into the local store.
        cloud.state.table("rooms").put("room-sala", new JSONObject().put("uid", "room-sala").put("loc_uid", "loc-home")
                .put("name", "Sala").put("type", 0).put("allows_reservations", 1));
        cloud.state.table("room_configs").put("room-sala", new JSONObject().put("room_uid", "room-sala")
                .put("all_day", true).put("monday", true).put("tuesday", true).put("wednesday", true).put("thursday", true)
                .put("friday", true).put("saturday", true).put("sunday", true).put("block_minutes", 60).put("limit_minutes", 60).put("number_of_users", 1));
        roomOfCurrentLocation(user, "Despacho");
    }

    /** A room of the signed-in user's current location, stored with its rooms as the app's home stores them. */
    private Room roomOfCurrentLocation(User user, String name) throws Exception {
        // The owner membership is created only when none exists, so a test that made the user a
        // guest first keeps permission 2.
        if (cloud.state.row("members", "loc-home/" + user.uid) == null) currentLocation(user, "loc-home", 0);
        // The uid is "room-" plus the lowercased name, so "Entrada" gives room-entrada, which the
        // device rows reference; an existing row is reused unchanged.
        JSONObject row = cloud.state.row("rooms", "room-" + name.toLowerCase());
        if (row == null) {
            row = new JSONObject().put("uid", "room-" + name.toLowerCase()).put("loc_uid", "loc-home").put("name", name).put("type", 0);
            cloud.state.table("rooms").put(row.getString("uid"), row);
        }
        String uid = row.getString("uid");
        // The location is refetched off the main thread after the room is seeded, then cached and
        // saved together with its rooms.
        Location home = offMain(() -> com.sylemex.sentiolibrary.managers.LocationManager.getInstance(context).fetchLocationInfo("loc-home"));
        home.cache(context);
        com.sylemex.sentiolibrary.managers.DatabaseManager.getInstance(context).saveLocation(home, false); // with its rooms
        // The Room returned comes from the fetched location, not from the seeded JSON; if the
        // fetch lacks it, the helper throws.
        for (Room room : home.rooms) {
            if (room.uid.equals(uid)) return room;
        }
        throw new AssertionError("room not fetched");
    }

    /** A picture the gallery hands back (a content URI the resolver opens). */
    private android.net.Uri galleryImage() {
        // An 8x8 ARGB bitmap is compressed to PNG, and those bytes are registered for a fixed
        // content URI, so the resolver returns them when the app opens the picked image.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri image = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(context.getContentResolver()).registerInputStream(image, new java.io.ByteArrayInputStream(png.toByteArray()));
        return image;
    }

    // Rule of 3.1: a second location of the same owner with the same name is refused (523) and the home says why.
    @Test
    public void duplicateLocationNameIsRefused() throws Exception {
        User user = signIn("dina@example.com");
        currentLocation(user, "loc-home", 0); // named "Home"
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).setup().get();
        View add = home.findViewById(R.id.layoutAddLocation);
        until(() -> shadowOf(add).getOnClickListener() != null);
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("Home");
        dialog.findViewById(R.id.btnAccept).performClick();
        // The refusal is shown as a dialog message, the server still holds only one location row,
        // and the home stays open.
        until(() -> context.getString(R.string.duplicate_name_location).equals(latestMessage()));
        assertEquals(1, cloud.state.table("locations").size());
        assertTrue(!home.isFinishing());
    }

    // Rule of 3.6: an owner's location that still has rooms is not deleted (502); the settings say it is not empty.
    @Test
    public void locationWithRoomsIsNotDeleted() throws Exception {
        User user = signIn("iker@example.com");
        // roomOfCurrentLocation both creates the owner membership and adds Garaje, so the location
        // is not empty.
        roomOfCurrentLocation(user, "Garaje");
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        screen.findViewById(R.id.btnRemoveLocation).performClick();
        clickPositive();
        until(() -> context.getString(R.string.location_is_not_empty).equals(latestMessage()));
        assertNotNull(cloud.state.row("locations", "loc-home"));
        // After the refusal, the location remains both on the server and in the local store.
        assertNotNull(Location.getLocation(context, "loc-home"));
    }

    // Shared location: a guest's "remove" leaves the location; it stays on the server for its owner.
    @Test
    public void guestLeavesSharedLocation() throws Exception {
        User user = signIn("alba@example.com");
        // With permission 2, the same remove button deletes only the member row.
        currentLocation(user, "loc-home", 2);
        LocationSettingsActivity screen = Robolectric.buildActivity(LocationSettingsActivity.class, hubRow(R.id.rowMainSettingsLocation)).setup().get();
        screen.findViewById(R.id.btnRemoveLocation).performClick();
        clickPositive();
        until(screen::isFinishing);
        assertNull(cloud.state.row("members", "loc-home/" + user.uid));
        assertNotNull(cloud.state.row("locations", "loc-home"));
        // The location leaves the local store even though the server keeps it.
        assertNull(Location.getLocation(context, "loc-home"));
    }

    // Rule of 9.2: a schedule created for a room configured meanwhile is refused (567); the screen stays and says so.
    @Test
    public void scheduleOfConfiguredRoomIsRefused() throws Exception {
        User user = signIn("max@example.com");
        reservationHome(user);
        Room room = roomOfCurrentLocation(user, "Despacho");
        // The creation screen opens while Despacho has no configuration, and the config is
        // inserted only afterwards, so the screen saves against a room configured behind its back.
        ReservationConfigCreationActivity create = roomOfReservations("Despacho", ReservationConfigCreationActivity.class);
        cloud.state.table("room_configs").put(room.uid, new JSONObject().put("room_uid", room.uid).put("all_day", true)
                .put("sunday", true).put("block_minutes", 30).put("limit_minutes", 30)); // another admin was faster
        create.findViewById(R.id.swAllDay).performClick();
        create.findViewById(R.id.checkMonday).performClick();
        create.findViewById(R.id.btnSaveRoomConfig).performClick();
        until(() -> context.getString(R.string.reservations_room_config_error_room_already_configured)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!create.isFinishing());
        // The existing Sunday-only config must stay as it was, with monday still false.
        assertTrue(!cloud.state.row("room_configs", room.uid).optBoolean("monday"));
    }

    // Rule of 10.2: in a location without a clock-in subscription (215) no clock-in is recorded and the screen reports the failure.
    @Test
    public void clockinWithoutSubscriptionFails() throws Exception {
        User user = signIn("teo@example.com");
        currentLocation(user, "loc-home", 2);
        // Unlike the remote clock-in test, the location's clockins flag is never set here.
        cloud.state.row("members", "loc-home/" + user.uid).put("allows_remote_clockins", true);
        roomOfCurrentLocation(user, "Entrada");
        cloud.state.table("devices").put("D-CHK", new JSONObject().put("uid", "D-CHK").put("type", 56).put("room_uid", "room-entrada")
                .put("loc_uid", "loc-home").put("bluetooth_id", "1A2B3C56").put("desc", "Fichaje").put("status", 0));
        Device checkea = offMain(() -> DeviceManager.getInstance(context).getDeviceInfo("D-CHK"));
        checkea.cache(context);
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(context, DeviceInfoActivity.class).putExtra("device", Device.getDevice(context, "D-CHK"))).setup().get();
        actionButton(screen).performClick();
        // The failure is reported with the failed_to_connect toast, and no clock-in row may be
        // written.
        until(() -> context.getString(R.string.failed_to_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cloud.state.rows("clockins", "user_uid", user.uid).isEmpty());
    }

    /** The message of the dialog shown last, or null while none shows. */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so isShowing is checked before
        // android.R.id.message is read.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    private void clickPositive() {
        clickButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the dialog shown last. */
    private void clickButton(int which) {
        // The wait accepts either a framework alert dialog or an AppCompat AlertDialog as the
        // latest dialog, since the two are tracked differently.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog latest = ShadowDialog.getLatestDialog();
        // The type of the latest Dialog picks the branch; otherwise the latest framework alert
        // dialog is pressed.
        if (latest instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) latest).getButton(which).performClick();
        } else {
            ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        }
        // Idling the main looper runs the work the button's handler posted, so callers see its
        // effects right away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts one of the given class (other starts are skipped); its intent. */
    private Intent started(android.app.Activity from, Class<?> target) {
        Intent[] found = new Intent[1];
        until(() -> {
            // Each poll drains the activity's queue of started intents and drops those for other
            // classes; dropped intents are consumed, so a later started call cannot find them.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}





