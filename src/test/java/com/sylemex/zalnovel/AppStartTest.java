/*
 * Checks three things: the first screen's routing, the e-mailed-code login against the fake cloud,
 * and that a database upgrade keeps cached rows. The login test fills in and clicks the login
 * screen's views, then uses until to wait first for the fake server to issue a code and then for a
 * stored current user. The upgrade tests build the current schema, strip each table or column that
 * ADDED dates after the chosen version, and insert a location, a device and its networks. They
 * then stamp the old version and reopen the file through DatabaseHelper.getInstance.
 */
package com.sylemex.zalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;

import app.data.User;

import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.user.UserLoginActivity;

import database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start and route the first screen, and log in with an e-mailed access code. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startWithoutUserOpensLogin() {
        LocationMainActivity home = Robolectric.buildActivity(LocationMainActivity.class).create().get();
        // With no stored user, creating the home screen launches another activity, and the intent
        // it recorded is read here.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithEmailedCodeStoresUser() throws Exception {
        String email = "ana@example.com";
        // The e-mail must already be known to the fake server before the login screen can request
        // a code for it.
        cloud.state.newUser(email);
        UserLoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((CheckBox) login.findViewById(R.id.checkboxTerms)).setChecked(true);
        login.findViewById(R.id.btnRequestCode).performClick();
        // The code is issued off the test thread, so the test polls until it exists before typing
        // it in.
        until(() -> cloud.issuedCode(email) != null);

        ((EditText) login.findViewById(R.id.etAccessCode)).setText(cloud.issuedCode(email));
        login.findViewById(R.id.btnAccess).performClick();
        // Login finishes asynchronously, so the test waits until a current user is stored.
        until(() -> User.loadCurrentUser(context) != null);
        User user = User.loadCurrentUser(context);
        assertNotNull(user);
        assertEquals(email, user.email);
    }

    /** What each schema version after 40001 added ("version table column", or "version table" for a new table). */
    private static final String[] ADDED = {"41001 user is_disabled_permissions_check", "41002 device routing",
            "41002 device connection_status", "41002 network_parameters", "41003 widget", "42000 device version_wifi",
            "42001 device version_ble", "44001 location allows_remote_clockins", "44100 user pin_code",
            "44100 user pin_code_enable", "44101 user clockin_legal_id", "44101 user clockin_additional_info",
            "44102 trigger action_device_type", "49000 device external_uid", "49001 device is_ir_enabled",
            "49002 user last_banner_showed", "49003 CARD_LIST", "49005 current datetime", "49006 location has_protect_subscription",
            "49007 device knock_timeout", "50000 user opening_preference", "50001 device restrict_exit",
            "51000 current geofence_exited", "52000 device alarm", "52000 device buzzer", "52000 device open_speed_brake"};

    /** Writes the app's database as an install of this schema version left it, with a location, a device and the device's networks; then opens it as the updated app does. */
    private SQLiteDatabase updatedFrom(int version) {
        // Closing the shared helper and clearing its instance field lets the file be deleted and
        // rebuilt, and the final getInstance call starts from the cleared field.
        DatabaseHelper.getInstance(context).close();
        DatabaseHelper.instance = null;
        context.deleteDatabase("FeedReader.db");
        SQLiteDatabase db = context.openOrCreateDatabase("FeedReader.db", 0, null);
        // Writes the full current schema, which the steps below cut back to the older version.
        new DatabaseHelper(context).onCreate(db);
        java.util.Map<String, java.util.List<String>> later = new java.util.LinkedHashMap<>();
        for (String added : ADDED) {
            String[] step = added.split(" ");
            // For version 41003, "41002 device routing" is kept, while "42000 device version_wifi"
            // is marked for removal.
            if (Integer.parseInt(step[0]) <= version) continue;
            // Two-word entries name a whole table added later; for version 40001, "41002
            // network_parameters" drops that table.
            if (step.length == 2) db.execSQL("DROP TABLE " + step[1]);
            else later.computeIfAbsent(step[1], table -> new java.util.ArrayList<>()).add(step[2]);
        }
        for (java.util.Map.Entry<String, java.util.List<String>> table : later.entrySet()) {
            // Quoting makes any table name read as an identifier.
            String name = "\"" + table.getKey() + "\"";
            // LIMIT 0 returns no rows but still reports the table's column names.
            Cursor cursor = db.rawQuery("SELECT * FROM " + name + " LIMIT 0", null);
            java.util.List<String> kept = new java.util.ArrayList<>(java.util.Arrays.asList(cursor.getColumnNames()));
            cursor.close();
            kept.removeAll(table.getValue());
            // Rebuilding the table is how these steps remove columns: the kept columns are copied
            // into a new table, the original is dropped, and the copy takes its name.
            db.execSQL("CREATE TABLE old AS SELECT " + String.join(",", kept) + " FROM " + name);
            db.execSQL("DROP TABLE " + name);
            db.execSQL("ALTER TABLE old RENAME TO " + name);
        }
        ContentValues location = new ContentValues();
        location.put("loc_uid", "loc-old");
        location.put("name", "Casa");
        db.insert("location", null, location);
        ContentValues device = new ContentValues();
        device.put("uid", "D-1");
        device.put("loc_uid", "loc-old");
        db.insert("device", null, device);
        // The network_parameters table only exists from 41002 on, so network rows are written only
        // for those versions.
        if (version >= 41002) {
            for (String type : new String[]{"wifi", "eth"}) {
                ContentValues network = new ContentValues();
                network.put("uid", "D-1");
                network.put("network_type", type);
                network.put("active", 1);
                db.insert("network_parameters", null, network);
            }
        }
        // Stamping the old version leaves the file as that install would have left it before the
        // app opens it again.
        db.setVersion(version);
        db.close();
        return DatabaseHelper.getInstance(context).getReadableDatabase();
    }

    // After an app update: the cached location and device, and each of the device's
    // networks, are still there once the database has been upgraded.
    @Test
    public void updateKeepsCachedLocationDeviceAndNetworks() {
        SQLiteDatabase db = updatedFrom(41003);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "location"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "device"));
        // Both the wifi row and the eth row for D-1 must survive.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "network_parameters", "uid=?", new String[]{"D-1"}));
    }

    // After an update from before the location table's rebuild: the location stays cached.
    @Test
    public void updateFromBeforeLocationRebuildKeepsCache() {
        // 40001 comes before every ADDED entry, so all of them are stripped, network_parameters
        // included, and therefore no networks are checked.
        SQLiteDatabase db = updatedFrom(40001);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "location"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "device"));
    }
}
