/*
 * Owns the app's SQLite schema in one database file, reached through the shared helper from
 * getInstance. On a new file, onCreate builds every table with its full column list. On an older
 * stored version, onUpgrade applies version-numbered steps in rising order, each adding columns or
 * tables or rebuilding a table while copying its rows. A failed step passes control to
 * resetDatabase, which saves the user row, drops and recreates the tables through onCreate and
 * writes the row back. Adding a step means raising the constructor's version to at least its
 * threshold, since onUpgrade only runs when the stored version is lower.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylemex.sentiolibrary.models.Location;

import java.util.ArrayList;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared helper filled in by getInstance; it is public and can also be read directly, in which
     * case it is null until the first getInstance call.
     */
    public static DatabaseHelper instance = null;

    /**
     * Opens FeedReader.db with the default cursor factory at version 52000. SQLiteOpenHelper
     * compares this with the version stored in the file: a new file gets onCreate, a lower stored
     * version gets onUpgrade with that value as oldVersion, and a higher one gets onDowngrade.
     */
    public DatabaseHelper(Context context) {
        super(context, "FeedReader.db", null, 52000);
    }

    // Drops and recreates the tables, restoring the stored user row afterwards.
    public final void resetDatabase(SQLiteDatabase db) {
        // All user columns are copied into this single ContentValues. With several user rows, each
        // later row overwrites the same keys, so the saved values are those of the last row read;
        // with no rows it stays empty.
        ContentValues contentValues = new ContentValues();
        // The read has to finish before the drops below, since the user table is one of the tables
        // removed.
        Cursor cursor = db.query("user", null, null, null, null, null, null);
        if (cursor.getCount() > 0)
            while (cursor.moveToNext()) {
                // getString returns every column as text, or null for NULL; SQLite column affinity
                // converts numeric-looking text back on insert into INTEGER and REAL columns.
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    contentValues.put(cursor.getColumnName(i), cursor.getString(i));
            }
        cursor.close();
        db.execSQL("DROP TABLE IF EXISTS device");
        db.execSQL("DROP TABLE IF EXISTS room");
        db.execSQL("DROP TABLE IF EXISTS location");
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS friend");
        db.execSQL("DROP TABLE IF EXISTS demo");
        db.execSQL("DROP TABLE IF EXISTS current");
        db.execSQL("DROP TABLE IF EXISTS \"trigger\"");
        db.execSQL("DROP TABLE IF EXISTS activity_log");
        db.execSQL("DROP TABLE IF EXISTS api_request_queue");
        // network_parameters is created if absent instead of being dropped, so it and its rows
        // survive a reset unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS network_parameters (_id INTEGER PRIMARY KEY,network_type TEXT,uid TEXT,active INTEGER,ssid TEXT, UNIQUE(uid,network_type) )");
        db.execSQL("DROP TABLE IF EXISTS widget");
        db.execSQL("DROP TABLE IF EXISTS job_reset_log");
        db.execSQL("DROP TABLE IF EXISTS CARD_LIST");
        // onCreate rebuilds every dropped table with the current full schema, so from here on each
        // table already has every column the upgrade steps would add.
        onCreate(db);
        try {
            // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE: a row clashing with an
            // existing one on _id or any UNIQUE column replaces it. An SQLiteException from the
            // insert is printed and swallowed, so the reset still returns normally, possibly with
            // the user table left empty.
            db.insertWithOnConflict("user", null, contentValues, 5);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by SQLiteOpenHelper for a brand-new database file and by resetDatabase. Every
     * statement uses IF NOT EXISTS, so it can run while network_parameters still exists after a
     * reset. The column lists already contain every column the onUpgrade steps add, so fresh
     * installs and fully upgraded ones end up with the same columns.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS device (_id INTEGER PRIMARY KEY,uid TEXT UNIQUE,loc_uid TEXT,room_uid TEXT,multi_index INTEGER,bluetooth_id TEXT,uuid TEXT,major TEXT,minor TEXT,is_undefined TEXT,desc TEXT,status TEXT,temperature REAL,humidity REAL,last_change TEXT,battery REAL,original_type INTEGER,type INTEGER,opening TEXT,lock_power TEXT,power_consumption REAL,speed TEXT,timer INTEGER,lock_mode TEXT,checked TEXT DEFAULT \"null\",tx_power REAL,notification TEXT,climate TEXT,thermostat_enabled TEXT,siren TEXT,siren_seconds_active INTEGER,motion TEXT,last_picture TEXT,last_picture_datetime TEXT,thermostat_mode INTEGER,thermostat_automatic TEXT,temperature_home REAL,temperature_away REAL,temperature_freeze REAL,button_type INTEGER,beacon TEXT,sensibility REAL,motion_sensibility INTEGER,audio_gain INTEGER,audio_volume INTEGER,version TEXT,update_version TEXT,communication_method INTEGER,remote TEXT DEFAULT \"true\",last_consumption_change TEXT,stream_minutes INTEGER,is_flashing TEXT,video_record_seconds INTEGER,video_recordings_remaining INTEGER,stream_minutes_remaining REAL,video_views_remaining INTEGER,ble_inhibition_uid TEXT,kit_uid TEXT,timezone_seconds INTEGER,temperature_manual REAL,version_central TEXT,is_local TEXT,temperature_sleep REAL,last_manual_temperature_change TEXT,bluetooth_key TEXT,random TEXT,disable_control_access TEXT,checked_datetime TEXT,muted INTEGER,origin TEXT,activate_movement_brains INTEGER,is_main_loc_consumption TEXT,wlan_ssid TEXT,wlan_active TEXT,eth_active TEXT,internet_routing TEXT,calibrated TEXT,public_ip TEXT,is_testing TEXT,installation_notes TEXT,access_type INTEGER,access_type_ask_always INTEGER,last_activity TEXT,access_level INTEGER DEFAULT 0,access_entry_walk INTEGER DEFAULT 0,access_exit_walk INTEGER DEFAULT 0,access_entry_vehicle INTEGER DEFAULT 0,access_exit_vehicle INTEGER DEFAULT 0,access_usage_count INTEGER DEFAULT NULL,video_resolution INTEGER DEFAULT 0,is_barrier INTEGER,extender INTEGER,access_usage_notification INTEGER DEFAULT 0,synchronized_nfc_cards INTEGER DEFAULT 0,always_allow_offline_action INTEGER DEFAULT 0,routing TEXT,connection_status INTEGER,version_wifi TEXT,version_ble TEXT,external_uid TEXT,is_ir_enabled INTEGER,knock_timeout INTEGER,restrict_exit INTEGER,alarm INTEGER,buzzer INTEGER,open_speed_brake INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS room (_id INTEGER PRIMARY KEY,uid TEXT UNIQUE,name TEXT,loc_uid TEXT,type INTEGER,outside TEXT,first_time TEXT DEFAULT \"false\",enter TEXT,allows_reservations INTEGER DEFAULT 0,background TEXT,last_picture TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS location (_id INTEGER PRIMARY KEY,loc_uid TEXT UNIQUE,name TEXT,volts TEXT,lat REAL,long REAL,enter TEXT,timezone TEXT,default_location TEXT DEFAULT 0,protect TEXT DEFAULT \"false\",protect_on_enter TEXT,protect_on_exit TEXT,protect_schedule TEXT,protect_schedule_begin TEXT,protect_schedule_end TEXT,accuracy REAL DEFAULT 100,loc_id INTEGER,share_data TEXT,protect_schedule_enabled TEXT,protect_schedule_enabled_since TEXT,firmware_updates_env INTEGER,customization_color TEXT,logo TEXT,has_clockins INTEGER,has_customization INTEGER,has_reservations INTEGER,has_protect INTEGER,has_unlimited_access INTEGER,has_protect_subscription INTEGER,is_inisde_barriers INTEGER,interface_type INTEGER,invitation_uid TEXT,permission_type INTEGER,is_superguest INTEGER,notification INTEGER,allows_remote_clockins INTEGER,invitations_allowed INTEGER,invitations_left INTEGER,can_create_superguest INTEGER )");
        // The UNIQUE constraints on apikey, uid, email and bluetooth_id are among those the
        // REPLACE insert in resetDatabase checks against.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY,apikey TEXT UNIQUE,uid TEXT UNIQUE,name TEXT,last_name TEXT,email TEXT UNIQUE,email_verified TEXT,avatar TEXT,current_location TEXT,current_room TEXT,bluetooth_id TEXT UNIQUE,superuser TEXT,timezone TEXT,locale TEXT,lat TEXT,long TEXT,accuracy TEXT,mute_protect TEXT,last_login INTEGER,last_modified TEXT,deprecated TEXT,odoo_uid INTEGER,odoo_email TEXT,odoo_password TEXT,odoo_employee_id INTEGER,phone TEXT,remote_attendance INTEGER,sat TEXT DEFAULT \"false\",last_position_update INTEGER,last_beacon_detector_reset TEXT,share_position_enabled INTEGER DEFAULT 0,is_sharing_with_users INTEGER DEFAULT 0,is_disabled_permissions_check INTEGER DEFAULT 0,pin_code TEXT,pin_code_enable INTEGER DEFAULT 0,clockin_legal_id TEXT,clockin_additional_info TEXT,last_banner_showed TEXT,opening_preference INTEGER DEFAULT 0 )");
        db.execSQL("CREATE TABLE IF NOT EXISTS friend (_id INTEGER PRIMARY KEY,uid TEXT UNIQUE,name TEXT,last_name TEXT,avatar TEXT,current_location_name TEXT,current_room_name TEXT,current_room_uid TEXT,lat TEXT,long TEXT,accuracy TEXT,share_from TEXT,share_dest TEXT,watch_uid TEXT,sensibility TEXT,last_modified TEXT,email TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS demo (_id INTEGER PRIMARY KEY,type TEXT UNIQUE,video TEXT,start TEXT,end TEXT,duration_start TEXT,last_modified TEXT,duration_end TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS current (_id INTEGER PRIMARY KEY,loc_uid TEXT UNIQUE,datetime TEXT,geofence_exited INTEGER )");
        // trigger is quoted because TRIGGER is an SQL keyword; the ALTER in the 44102 step quotes
        // it the same way.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"trigger\" (_id INTEGER PRIMARY KEY,uid TEXT UNIQUE,loc_uid TEXT,name TEXT,enabled TEXT,action_type INTEGER,event_device_uid TEXT,action_device_uid TEXT,status INTEGER,executed TEXT DEFAULT \"false\",remote TEXT,last_execution TEXT,last_detection TEXT,user_type INTEGER DEFAULT 0,first_detection TEXT,action_device_type INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS activity_log (_id INTEGER PRIMARY KEY,activity_type INTEGER,transition_type INTEGER,datetime TEXT,elapsed_real_time INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS api_request_queue (_id INTEGER PRIMARY KEY,uid TEXT UNIQUE,type INTEGER,api_path TEXT,url_params TEXT,body_params TEXT,extra_data TEXT,datetime TEXT,expiration_date TEXT,retries INTEGER,error_handler TEXT,processing INTEGER DEFAULT 0,group_tag TEXT DEFAULT NULL )");
        db.execSQL("CREATE TABLE IF NOT EXISTS job_reset_log (_id INTEGER PRIMARY KEY,datetime INTEGER )");
        // Same definition as in resetDatabase and the 41002 and 42000 steps; the composite
        // UNIQUE(uid,network_type) allows one row per network type for each uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS network_parameters (_id INTEGER PRIMARY KEY,network_type TEXT,uid TEXT,active INTEGER,ssid TEXT, UNIQUE(uid,network_type) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS widget (_id INTEGER PRIMARY KEY,type TEXT,device_uid TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS CARD_LIST (_id INTEGER PRIMARY KEY,device_uid TEXT,packet TEXT,datetime TEXT )");
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws an SQLiteException on
     * downgrade, so opening with an older app version keeps the newer schema and its data as they
     * are.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Each step is guarded by oldVersion < threshold, and the steps appear in rising order, so a
     * database runs every step above its stored version, oldest first. For example, oldVersion
     * 49005 runs the 49006 step (because 49005 >= 41000), then 49007, 50000, 50001, 51000 and
     * 52000. Any SQLiteException stops the remaining steps and falls through to resetDatabase.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // A reset leaves the tables with their full current columns, so when it runs here, the
            // ADD COLUMN steps that follow meet columns that already exist. The resulting
            // duplicate-column SQLiteException reaches the catch block, which resets once more.
            if (oldVersion < 36000)
                resetDatabase(db);
            if (oldVersion < 37000)
                db.execSQL("ALTER TABLE device ADD COLUMN always_allow_offline_action INTEGER DEFAULT 0");
            if (oldVersion < 37001)
                db.execSQL("CREATE TABLE IF NOT EXISTS job_reset_log (_id INTEGER PRIMARY KEY,datetime INTEGER )");
            if (oldVersion < 40000) {
                db.execSQL("ALTER TABLE location ADD COLUMN customization_color TEXT");
                db.execSQL("ALTER TABLE location ADD COLUMN logo TEXT");
            }
            if (oldVersion < 40001) {
                db.execSQL("ALTER TABLE room ADD COLUMN background TEXT");
                db.execSQL("ALTER TABLE room ADD COLUMN last_picture TEXT");
            }
            if (oldVersion < 41000) {
                // Rebuild the location table, carrying over the existing rows.
                ArrayList<Location> arrayList = new ArrayList<>();
                // Each row becomes a LocationRow through Location.parse and is written back with
                // toContentValues after the drop, so only what those two methods carry over
                // survives the rebuild.
                Cursor cursor = db.query("location", null, null, null, null, null, null);
                if (cursor.getCount() > 0)
                    while (cursor.moveToNext())
                        arrayList.add(new LocationRow(cursor));
                cursor.close();
                db.execSQL("DROP TABLE IF EXISTS location");
                db.execSQL("CREATE TABLE IF NOT EXISTS location (_id INTEGER PRIMARY KEY,loc_uid TEXT UNIQUE,name TEXT,volts TEXT,lat REAL,long REAL,enter TEXT,timezone TEXT,default_location TEXT DEFAULT 0,protect TEXT DEFAULT \"false\",protect_on_enter TEXT,protect_on_exit TEXT,protect_schedule TEXT,protect_schedule_begin TEXT,protect_schedule_end TEXT,accuracy REAL DEFAULT 100,loc_id INTEGER,share_data TEXT,protect_schedule_enabled TEXT,protect_schedule_enabled_since TEXT,firmware_updates_env INTEGER,customization_color TEXT,logo TEXT,has_clockins INTEGER,has_customization INTEGER,has_reservations INTEGER,has_protect INTEGER,has_unlimited_access INTEGER,has_protect_subscription INTEGER,is_inisde_barriers INTEGER,interface_type INTEGER,invitation_uid TEXT,permission_type INTEGER,is_superguest INTEGER,notification INTEGER,allows_remote_clockins INTEGER,invitations_allowed INTEGER,invitations_left INTEGER,can_create_superguest INTEGER )");
                // Conflict algorithm 5 is CONFLICT_REPLACE, so when two saved rows share a loc_uid
                // or _id, only the later one remains.
                for (Location location : arrayList)
                    db.insertWithOnConflict("location", null, location.toContentValues(), 5);
            }
            if (oldVersion < 41001)
                db.execSQL("ALTER TABLE user ADD COLUMN is_disabled_permissions_check INTEGER");
            if (oldVersion < 41002) {
                db.execSQL("ALTER TABLE device ADD COLUMN routing TEXT");
                db.execSQL("ALTER TABLE device ADD COLUMN connection_status INTEGER");
                // network_parameters first appears at this step; IF NOT EXISTS leaves alone a
                // table that a reset has already kept.
                db.execSQL("CREATE TABLE IF NOT EXISTS network_parameters (_id INTEGER PRIMARY KEY,network_type TEXT,uid TEXT,active INTEGER,ssid TEXT, UNIQUE(uid,network_type) )");
            }
            if (oldVersion < 41003)
                db.execSQL("CREATE TABLE IF NOT EXISTS widget (_id INTEGER PRIMARY KEY,type TEXT,device_uid TEXT )");
            // Rebuilds network_parameters by copying every row as strings, dropping the table and
            // reinserting the rows under the same definition.
            if (oldVersion < 42000) {
                db.execSQL("ALTER TABLE device ADD COLUMN version_wifi TEXT");
                ArrayList<ContentValues> rows = new ArrayList<>();
                Cursor cursor = db.query("network_parameters", null, null, null, null, null, null);
                if (cursor.getCount() > 0)
                    while (cursor.moveToNext()) {
                        // Each row gets its own ContentValues so every entry is carried over.
                        ContentValues contentValues = new ContentValues();
                        for (int i = 0; i < cursor.getColumnCount(); i++)
                            contentValues.put(cursor.getColumnName(i), cursor.getString(i));
                        rows.add(contentValues);
                    }
                cursor.close();
                db.execSQL("DROP TABLE IF EXISTS network_parameters");
                db.execSQL("CREATE TABLE IF NOT EXISTS network_parameters (_id INTEGER PRIMARY KEY,network_type TEXT,uid TEXT,active INTEGER,ssid TEXT, UNIQUE(uid,network_type) )");
                // Conflict algorithm 4 is CONFLICT_IGNORE: a copied row that clashes on _id or on
                // UNIQUE(uid,network_type) with one already reinserted is skipped, so the first of
                // such rows wins.
                for (ContentValues row : rows)
                    db.insertWithOnConflict("network_parameters", null, row, 4);
            }
            if (oldVersion < 42001)
                db.execSQL("ALTER TABLE device ADD COLUMN version_ble TEXT");
            // The location table rebuilt at 41000 already has this column and has_protect_subscription.
            if (oldVersion < 44001 && oldVersion >= 41000)
                db.execSQL("ALTER TABLE location ADD COLUMN allows_remote_clockins INTEGER");
            if (oldVersion < 44100) {
                db.execSQL("ALTER TABLE user ADD COLUMN pin_code TEXT");
                db.execSQL("ALTER TABLE user ADD COLUMN pin_code_enable INTEGER DEFAULT 0");
            }
            if (oldVersion < 44101) {
                db.execSQL("ALTER TABLE user ADD COLUMN clockin_legal_id TEXT");
                db.execSQL("ALTER TABLE user ADD COLUMN clockin_additional_info TEXT");
            }
            if (oldVersion < 44102)
                db.execSQL("ALTER TABLE \"trigger\" ADD COLUMN action_device_type INTEGER");
            if (oldVersion < 49000)
                db.execSQL("ALTER TABLE device ADD COLUMN external_uid TEXT");
            if (oldVersion < 49001)
                db.execSQL("ALTER TABLE device ADD COLUMN is_ir_enabled INTEGER");
            if (oldVersion < 49002)
                db.execSQL("ALTER TABLE user ADD COLUMN last_banner_showed TEXT");
            if (oldVersion < 49003)
                db.execSQL("CREATE TABLE IF NOT EXISTS CARD_LIST (_id INTEGER PRIMARY KEY,device_uid TEXT,packet TEXT,datetime TEXT )");
            // Installs that got CARD_LIST at 49003 already have datetime, so the column is
            // only added when it is missing.
            if (oldVersion < 49004) {
                // LIMIT 0 returns no rows but still exposes the table's column names, and
                // getColumnIndex gives -1 for a name that is missing.
                Cursor cardCursor = db.rawQuery("SELECT * FROM CARD_LIST LIMIT 0", null);
                boolean hasDatetime = cardCursor.getColumnIndex("datetime") >= 0;
                cardCursor.close();
                if (!hasDatetime)
                    db.execSQL("ALTER TABLE CARD_LIST ADD COLUMN datetime TEXT");
            }
            if (oldVersion < 49005)
                db.execSQL("ALTER TABLE current ADD COLUMN datetime TEXT");
            if (oldVersion < 49006 && oldVersion >= 41000)
                db.execSQL("ALTER TABLE location ADD COLUMN has_protect_subscription INTEGER");
            if (oldVersion < 49007)
                db.execSQL("ALTER TABLE device ADD COLUMN knock_timeout INTEGER");
            // With DEFAULT 0, existing user rows read 0 for opening_preference instead of NULL.
            if (oldVersion < 50000)
                db.execSQL("ALTER TABLE user ADD COLUMN opening_preference INTEGER DEFAULT 0");
            if (oldVersion < 50001)
                db.execSQL("ALTER TABLE device ADD COLUMN restrict_exit INTEGER DEFAULT 0");
            if (oldVersion < 51000)
                db.execSQL("ALTER TABLE current ADD COLUMN geofence_exited INTEGER DEFAULT 0");
            // 52000 equals the constructor's version, so this is the last step any database
            // currently runs; the DEFAULT 0 clauses give existing device rows 0 in all three new
            // columns.
            if (oldVersion < 52000) {
                db.execSQL("ALTER TABLE device ADD COLUMN alarm INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE device ADD COLUMN buzzer INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE device ADD COLUMN open_speed_brake INTEGER DEFAULT 0");
            }
        } catch (SQLiteException e) {
            // The exception is caught inside onUpgrade, so SQLiteOpenHelper still commits and
            // records the new version. The reset then discards all data except network_parameters
            // and the saved user row.
            e.printStackTrace();
            resetDatabase(db);
        }
    }

    /**
     * Lazily creates one helper under the class lock; the Context from the first call is the one
     * kept, and later arguments are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }
}
