/*
 * Models a location as a SQLite row and as API JSON, with nested feature, user-setting and
 * invitation objects, and converts it between JSON, cursor rows, ContentValues, JSON output and
 * Parcel forms. parse(JSONObject) fills the fields from a server response. toContentValues turns
 * them into the row that cache upserts, and parse(Cursor) reads a row back through
 * updateAttributeWithValue, which keys on the column constants. Static queries read the cached
 * locations, the current table of entered locations, and the devices, rooms and triggers of mostly
 * the rows flagged default_location. cache, deleteFromCache, addToCurrent and the trigger updates
 * hold MainApplication.lock while they write; the reads do not take it. getLocationFromAPI,
 * muteAlarm and cacheArray block the caller until a callback signals them, or for
 * getLocationFromAPI until 20 seconds pass.
 */
package com.sylemex.sentiolibrary.models;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sylemex.everoulibrary.model.LocationData;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.activity.ActivityRecognitionManager;
import api.StringRequest;
import api.RequestQueue;
import api.ResultHandler;
import api.ZalnovelApiTask;
import api.SqlTask;
import util.HeaderUtils;
import app.data.ApiRequest;
import app.data.CursorTrigger;
import database.DatabaseHelper;
import database.MainApplication;
import geofence.TriggerReason;
import util.BoolParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable. Boxed fields stay null until parsed, and null means unknown
 * throughout: toContentValues leaves most such columns out, and the parcel format keeps a separate
 * null state for them.
 */
@SuppressLint("StaticFieldLeak")
public class Location extends LocationData {
    /**
     * Access levels numbered 0 to 4 here, while the LOCATION_TYPE_ constants and
     * UserSettings.PermissionType use 98 and 99 for owner transfer and no access; those are the
     * values stored in the permission_type column.
     */
    public static final int PERMISSION_OWNER = 0;
    public static final int PERMISSION_ADMIN = 1;
    public static final int PERMISSION_GUEST = 2;
    public static final int PERMISSION_NO_ACCESS = 3;
    public static final int PERMISSION_OWNER_TRANSFER = 4;
    /**
     * Same codes as UserSettings.PermissionType. getLocation(Context, String) binds 99 and 98 as
     * text to exclude those rows, and getPermissionTypeLocation returns LOCATION_TYPE_GUEST when
     * no row matches.
     */
    public static final int LOCATION_TYPE_OWNER = 0;
    public static final int LOCATION_TYPE_ADMIN = 1;
    public static final int LOCATION_TYPE_GUEST = 2;
    public static final int LOCATION_TYPE_INSTALLER = 3;
    public static final int LOCATION_TYPE_NO_ACCESS = 99;
    public static final int LOCATION_TYPE_OWNER_TRANSFER = 98;
    /**
     * -1 is also the code of PermissionType.UNKNOWN, so permissionNameForCode(-1) gives "UNKNOWN".
     */
    public static final int LOCATION_TYPE_DEMO = -1;
    public static final String LOCATION_ADDED_BROADCAST = "Location.LOCATION_ADDED";
    public static final String LOCATION_REMOVED_BROADCAST = "Location.LOCATION_REMOVED";

    /**
     * Fallback radius in metres that getAccuracy returns when accuracy is null. isInsideLocation
     * compares it with android.location.Location.distanceTo, which also measures metres.
     */
    public static final double DEFAULT_ACCURACY = 300;

    /**
     * Same codes as UserSettings.InterfaceType CATEGORIES, ROOMS and DEVICES.
     */
    public static final int MAIN_WINDOW_TYPE_CATEGORIES = 0;
    public static final int MAIN_WINDOW_TYPE_ROOMS = 1;
    public static final int MAIN_WINDOW_TYPE_DEVICES = 2;

    public static final int VOLTAGE_RAW = 0;
    public static final int VOLTAGE_110 = 110;
    public static final int VOLTAGE_230 = 230;

    public static final int LARGE_ROOM = 255;
    public static final int MEDIUM_ROOM = 164;
    public static final int SMALL_ROOM = 100;

    private static final String ZONE_ENTER_EXIT_TAG = "ZONE_ENTER_OR_EXIT";

    /**
     * parse(JSONObject) sets this on every call, with 0 when the key is absent. The other fields
     * keep their earlier value when their key is missing.
     */
    public Integer firmwareUpdatesEnv;
    public Boolean shareData;
    public String timezone;
    public Boolean enter;
    public String protectScheduleBegin;
    public String protectScheduleEnd;
    public Boolean protect;
    public Boolean protectScheduleEnabled;
    /**
     * The default_location column is what the current-location queries select on. A null value
     * here is left out of toContentValues, so caching keeps the stored flag.
     */
    public Boolean defaultLocation = null;
    public String protectScheduleEnabledSince;
    public Boolean protectOnEnter;
    public Boolean protectOnExit;
    public Boolean protectSchedule;
    public Integer locId;

    // Customization (Branding) data
    public String customizationColor;
    public String logo;

    /**
     * The nested objects start non-null so updateAttributeWithValue can write into them.
     * parse(JSONObject) replaces a whole object when its key is present.
     */
    public UserSettings userSettings = new UserSettings();
    public Features features = new Features();
    public InvitationSettings invitationSettings = new InvitationSettings();
    public String volts;
    /**
     * Only parse(JSONObject) and the Parcel constructor fill this. parse(Cursor) and cache never
     * touch it, so a location read from the database has null rooms.
     */
    public Room[] rooms;

    /**
     * The invitation limits of the user at this location. isNull is true for both a missing key
     * and a JSON null, so in either case the two counts stay null.
     */
    public static final class InvitationSettings implements Parcelable {
        public Integer invitationsAllowed;
        public Integer invitationsLeft;
        public boolean canCreateSuperguest;

        public InvitationSettings(JSONObject json) {
            if (json.isNull("invitations_allowed")) {
                invitationsAllowed = null;
            } else {
                invitationsAllowed = json.optInt("invitations_allowed");
            }

            if (json.isNull("invitations_left")) {
                invitationsLeft = null;
            } else {
                invitationsLeft = json.optInt("invitations_left");
            }

            // The JSON key is can_create_superguests. BoolParser turns its text form into the
            // primitive flag.
            canCreateSuperguest = BoolParser.parseBoolean(json.optString("can_create_superguests"));
        }

        public InvitationSettings() {

        }

        //region Parcelable

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The counts are written as values so a null count survives. The order must match the
            // Parcel constructor.
            dest.writeValue(invitationsAllowed);
            dest.writeValue(invitationsLeft);
            // The primitive flag takes one byte: 1 for true, 0 for false.
            dest.writeByte((byte) (this.canCreateSuperguest ? 1 : 0));
        }

        public static final Parcelable.Creator<InvitationSettings> CREATOR = new Parcelable.Creator<InvitationSettings>() {

            @Override
            public InvitationSettings createFromParcel(Parcel source) {
                return new InvitationSettings(source);
            }

            @Override
            public InvitationSettings[] newArray(int size) {
                return new InvitationSettings[size];
            }
        };

        /**
         * Reads the three fields in the order writeToParcel wrote them. Any change of order would
         * shift every later read.
         */
        public InvitationSettings(Parcel parcel) {
            invitationsAllowed = (Integer) parcel.readValue(Integer.class.getClassLoader());
            invitationsLeft = (Integer) parcel.readValue(Integer.class.getClassLoader());
            canCreateSuperguest = parcel.readByte() != 0;
        }

        //endregion
    }

    /**
     * Settings of the current user for this location. They are parsed from the user_settings
     * object and stored in the user-setting columns of the location row.
     */
    public static final class UserSettings implements Parcelable {
        /**
         * Access-level codes that match the LOCATION_TYPE_ constants. UNKNOWN (-1) stands for a
         * code that matched no entry, and toContentValues never writes it to the database.
         */
        public enum PermissionType {
            UNKNOWN(-1),
            OWNER(0),
            ADMIN(1),
            GUEST(2),
            INSTALLER(3),
            NO_ACCESS(99),
            OWNER_TRANSFER(98);

            public final int code;

            PermissionType(int code) {
                this.code = code;
            }

            /**
             * Searches the values linearly. A code with no match yields "UNKNOWN", so the valueOf
             * calls that take this name never throw. Example: 98 gives "OWNER_TRANSFER" and 5
             * gives "UNKNOWN".
             */
            public static String permissionNameForCode(int code) {
                String permissionName = "UNKNOWN";
                for (PermissionType saved : PermissionType.values()) {
                    if (saved.code == code) {
                        permissionName = saved.name();
                        break;
                    }
                }

                return permissionName;
            }
        }

        /**
         * Codes for the main screen layout. UNKNOWN is the in-memory default and toContentValues
         * leaves it out; getMainWindowType returns it unchanged when it is set.
         */
        public enum InterfaceType {
            UNKNOWN(-1),
            CATEGORIES(0),
            ROOMS(1),
            DEVICES(2);

            public final int code;

            InterfaceType(int code) {
                this.code = code;
            }

        }

        /**
         * The no-argument constructor keeps these defaults, so an empty Location has UNKNOWN types
         * and is not a superguest.
         */
        public Boolean isInsideBarriers = false;
        public InterfaceType interfaceType = InterfaceType.UNKNOWN;
        public String invitationUid = null;
        public PermissionType permissionType = PermissionType.UNKNOWN;
        public Boolean isSuperguest = false;
        public Boolean notification;
        public Boolean allowsRemoteClockins;

        /**
         * Only a null field falls back to GUEST; UNKNOWN is returned as it is.
         */
        public PermissionType getPermissionTypeOrGuest() {
            return permissionType != null ? permissionType : PermissionType.GUEST;
        }

        /**
         * Treats null as false so callers can test the boxed flag directly.
         */
        public Boolean isSuperguest() {
            return isSuperguest != null && isSuperguest;
        }

        public UserSettings(JSONObject userSettings) {
            // The key spelling is_inisde_barriers is also used by the column constant for this
            // flag.
            isInsideBarriers = android.support.v4.media.SilentErrorListener.optBoolean(userSettings, "is_inisde_barriers");

            // Save interface type. Use fallback value if parsed value is not supported
            int receivedInterfaceType = userSettings.optInt("interface_type");
            String identifiedInterfaceTypeName =
                InterfaceType.UNKNOWN.name();
            for (InterfaceType interfaceType : InterfaceType.values()) {
                if (interfaceType.code == receivedInterfaceType) {
                    identifiedInterfaceTypeName = interfaceType.name();
                    break;
                }
            }
            // The name always comes from an existing constant, so this valueOf cannot throw.
            interfaceType = InterfaceType.valueOf(identifiedInterfaceTypeName);

            // Check if optional invitation uid exists
            if (userSettings.has("invitation_uid") && !userSettings.isNull("invitation_uid")) {
                invitationUid = userSettings.optString("invitation_uid");
            }

            // A missing or non-numeric permission_type gives the UNKNOWN code.
            int receivedPermissionType = userSettings.optInt("permission_type", PermissionType.UNKNOWN.code);
            String identifiedPermissionType =
                PermissionType.permissionNameForCode(receivedPermissionType);
            // Example: permission_type 2 gives GUEST, and a missing key yields -1 and so UNKNOWN.
            permissionType = PermissionType.valueOf(identifiedPermissionType);

            isSuperguest = android.support.v4.media.SilentErrorListener.optBoolean(userSettings, "is_superguest");
            notification = android.support.v4.media.SilentErrorListener.optBoolean(userSettings, "notification");
            allowsRemoteClockins = android.support.v4.media.SilentErrorListener.optBoolean(userSettings, "allows_remote_clockins");
        }

        public UserSettings() {}

        //region Parcelable

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * interfaceType and permissionType are written by name, so both must be non-null when this
         * runs. The constructors set them from lookups that never return null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(isInsideBarriers);
            dest.writeString(interfaceType.name());
            dest.writeString(invitationUid);
            dest.writeString(permissionType.name());
            dest.writeValue(isSuperguest);
            dest.writeValue(notification);
            dest.writeValue(allowsRemoteClockins);
        }

        public static final Parcelable.Creator<UserSettings> CREATOR = new Parcelable.Creator<UserSettings>() {

            @Override
            public UserSettings createFromParcel(Parcel source) {
                return new UserSettings(source);
            }

            @Override
            public UserSettings[] newArray(int size) {
                return new UserSettings[size];
            }
        };

        /**
         * Reads the fields in writeToParcel's order; valueOf restores each enum from its written
         * name.
         */
        public UserSettings(Parcel parcel) {
            isInsideBarriers = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            interfaceType = InterfaceType.valueOf(parcel.readString());
            invitationUid = parcel.readString();
            permissionType = PermissionType.valueOf(parcel.readString());
            isSuperguest = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            notification = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            allowsRemoteClockins = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        }

        //endregion
    }

    /**
     * Feature flags of the location. isNull covers both a missing key and a JSON null, so in
     * either case the flag stays null, and toContentValues leaves null flags out.
     */
    public static final class Features implements Parcelable {
        public Boolean hasClockins;
        public Boolean hasCustomization;
        public Boolean hasReservations;
        public Boolean hasProtect;
        public Boolean hasUnlimitedAccess;

        public Boolean hasProtectSubscription;

        public Features(JSONObject json) {
            if (!json.isNull("has_clockins")) {
                hasClockins = android.support.v4.media.SilentErrorListener.optBoolean(json,"has_clockins");
            }

            if (!json.isNull("has_customization")) {
                hasCustomization = android.support.v4.media.SilentErrorListener.optBoolean(json,"has_customization");
            }

            if (!json.isNull("has_reservations")) {
                hasReservations = android.support.v4.media.SilentErrorListener.optBoolean(json,"has_reservations");
            }

            if (!json.isNull("has_protect")) {
                hasProtect = android.support.v4.media.SilentErrorListener.optBoolean(json,"has_protect");
            }

            if (!json.isNull("has_unlimited_access")) {
                hasUnlimitedAccess = android.support.v4.media.SilentErrorListener.optBoolean(json,"has_unlimited_access");
            }

            if (!json.isNull("has_protect_subscription")) {
                hasProtectSubscription = android.support.v4.media.SilentErrorListener.optBoolean(json,"has_protect_subscription");
            }
        }

        public Features() {

        }

        /**
         * A null flag counts as disabled; getCustomizationColor makes the same test inline on
         * hasCustomization.
         */
        public final boolean isCustomizationEnabled() {
            return hasCustomization != null && hasCustomization;
        }

        //region Parcelable

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the six boxed flags as values so null survives. The Parcel constructor reads them
         * in this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(hasClockins);
            dest.writeValue(hasCustomization);
            dest.writeValue(hasReservations);
            dest.writeValue(hasProtect);
            dest.writeValue(hasUnlimitedAccess);
            dest.writeValue(hasProtectSubscription);
        }

        public static final Parcelable.Creator<Features> CREATOR = new Parcelable.Creator<Features>() {

            @Override
            public Features createFromParcel(Parcel source) {
                return new Features(source);
            }

            @Override
            public Features[] newArray(int size) {
                return new Features[size];
            }
        };

        public Features(Parcel parcel) {
            hasClockins = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            hasCustomization = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            hasReservations = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            hasProtect = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            hasUnlimitedAccess = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            hasProtectSubscription = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        }

        //endregion
    }

    /**
     * Column names of the location table. updateAttributeWithValue switches on these strings when
     * it reads a cursor row, and toJSONObject reuses several of them as JSON keys.
     */
    public static final String TABLE_LOCATION = "location";
    public static final String COLUMN_LOCATION_UID = "loc_uid";
    public static final String COLUMN_LOCATION_NAME = "name";
    public static final String COLUMN_LOCATION_VOLTS = "volts";
    public static final String COLUMN_LOCATION_DEFAULT_LOCATION = "default_location";
    public static final String COLUMN_LOCATION_LAT = "lat";
    public static final String COLUMN_LOCATION_LONG = "long";
    public static final String COLUMN_LOCATION_ACCURACY = "accuracy";
    public static final String COLUMN_LOCATION_TIMEZONE = "timezone";
    public static final String COLUMN_LOCATION_PROTECT = "protect";
    public static final String COLUMN_LOCATION_PROTECT_ON_ENTER = "protect_on_enter";
    public static final String COLUMN_LOCATION_PROTECT_ON_EXIT = "protect_on_exit";
    public static final String COLUMN_LOCATION_PROTECT_SCHEDULE = "protect_schedule";
    public static final String COLUMN_LOCATION_PROTECT_SCHEDULE_BEGIN = "protect_schedule_begin";
    public static final String COLUMN_LOCATION_PROTECT_SCHEDULE_END = "protect_schedule_end";
    public static final String COLUMN_LOCATION_LOC_ID = "loc_id";
    public static final String COLUMN_LOCATION_ENTER = "enter";
    public static final String COLUMN_LOCATION_SHARE_DATA = "share_data";
    public static final String COLUMN_LOCATION_PROTECT_SCHEDULE_ENABLED = "protect_schedule_enabled";
    public static final String COLUMN_LOCATION_PROTECT_SCHEDULE_ENABLED_SINCE = "protect_schedule_enabled_since";

    public static final String COLUMN_LOCATION_FIRMWARE_UPDATES_ENV = "firmware_updates_env";

    // Customization (Branding) data
    public static final String COLUMN_LOCATION_CUSTOMIZATION_COLOR = "customization_color";
    public static final String COLUMN_LOCATION_LOGO = "logo";

    // Features
    public static final String COLUMN_LOCATION_FEATURES_HAS_CLOCKINS = "has_clockins";
    public static final String COLUMN_LOCATION_FEATURES_HAS_CUSTOMIZATION = "has_customization";
    public static final String COLUMN_LOCATION_FEATURES_HAS_RESERVATIONS = "has_reservations";
    public static final String COLUMN_LOCATION_FEATURES_HAS_PROTECT = "has_protect";
    public static final String COLUMN_LOCATION_FEATURES_HAS_UNLIMITED_ACCESS = "has_unlimited_access";
    public static final String COLUMN_LOCATION_FEATURES_HAS_PROTECT_SUBSCRIPTION = "has_protect_subscription";

    // User settings
    public static final String COLUMN_LOCATION_USER_SETTINGS_IS_INSIDE_BARRIERS = "is_inisde_barriers";
    public static final String COLUMN_LOCATION_USER_SETTINGS_INTERFACE_TYPE = "interface_type";
    public static final String COLUMN_LOCATION_USER_SETTINGS_INVITATION_UID = "invitation_uid";
    public static final String COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE = "permission_type";
    public static final String COLUMN_LOCATION_USER_SETTINGS_IS_SUPERGUEST = "is_superguest";
    public static final String COLUMN_LOCATION_USER_SETTINGS_NOTIFICATION = "notification";
    public static final String COLUMN_LOCATION_USER_SETTINGS_ALLOW_REMOTE_CLOCKINS = "allows_remote_clockins";

    // Invitation settings
    public static final String COLUMN_LOCATION_INVITATION_SETTINGS_INVITATIONS_ALLOWED = "invitations_allowed";
    public static final String COLUMN_LOCATION_INVITATION_SETTINGS_INVITATIONS_LEFT = "invitations_left";
    public static final String COLUMN_LOCATION_INVITATION_SETTINGS_CAN_CREATE_SUPERGUEST = "can_create_superguest";

    public Location() {
        super();
    }

    /**
     * As cache(Context), then releases semaphore so a waiting thread sees the stored location.
     */
    public void cache(Context context, Semaphore semaphore) {
        cache(context);
        if (semaphore != null)
            semaphore.release();
    }

    /**
     * Writes this location as a row. When the insert breaks a constraint, the row with the same
     * uid is updated instead, so two calls leave one row. toContentValues leaves most null fields
     * out, so the update keeps their stored values. If the wait for MainApplication.lock is
     * interrupted, nothing is written and the trace is only printed.
     */
    public void cache(Context context) {
        try {
            MainApplication.lock.acquire();
            try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            try {
                // CONFLICT_FAIL makes insertWithOnConflict throw SQLiteConstraintException on a
                // clash. Replacing would delete the row and lose the columns this object leaves
                // unset; the update in the catch keeps them.
                db.insertWithOnConflict(TABLE_LOCATION, null, toContentValues(), SQLiteDatabase.CONFLICT_FAIL);
            } catch (SQLiteConstraintException e) {
                db.update(TABLE_LOCATION, toContentValues(), COLUMN_LOCATION_UID + "=?", new String[] { uid });
            }

            } finally {
                // Released even if the database throws a runtime exception.
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the location and its triggers, current entries, devices and rooms from the database
     */
    public void deleteFromCache(Context context) {
        try {
            MainApplication.lock.acquire();
            try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            // One transaction: the five deletes commit together. An exception before
            // setTransactionSuccessful makes endTransaction roll all of them back.
            db.beginTransaction();
            try {
            // trigger is an SQL keyword, so the table name is quoted.
            db.delete("\"trigger\"", "loc_uid=?", new String[] { uid });
            db.delete("current", "loc_uid=?", new String[] { uid });
            db.delete("device", "loc_uid=?", new String[] { uid });
            db.delete("room", "loc_uid=?", new String[] { uid });
            db.delete(TABLE_LOCATION, COLUMN_LOCATION_UID + "=?", new String[] { uid });
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the locations the user is treated as inside: the uids in current plus the locations
     * that lack lat or long, with UNION removing duplicates. Example: current holds A and B, and B
     * and C have no coordinates, so the union is A, B, C and the result is 3.
     */
    public static int getInLocationsCount(Context context) {
        int inLocationsCount = 0;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM (" +
                "Select loc_uid From current UNION " +
                "Select loc_uid from location where lat is null or long is null" +
                ")", null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            inLocationsCount = cursor.getInt(0);
        }
        cursor.close();
        return inLocationsCount;
    }

    /**
     * Returns the uids of all locations that are currently entered
     */
    public static ArrayList<String> getEnteredLocations(Context context) {
        ArrayList<String> inLocations = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Returns every row of current, in cursor order. A location without coordinates is not
        // added here, unlike in getInLocationsCount.
        Cursor cursor = db.query("current", new String[] { "loc_uid" }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            inLocations.add(cursor.getString(0));
        }
        cursor.close();

        return inLocations;
    }

    /**
     * Get Current Location
     */
    public static Location getCurrentLocation(Context context) {
        Location location = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // The selection is the bare column name, so SQLite keeps rows whose default_location is
        // non-zero. The limit "1" takes one such row; null comes back when no row is flagged.
        Cursor cursor = db.query(Location.TABLE_LOCATION, null, Location.COLUMN_LOCATION_DEFAULT_LOCATION, null, null, null, null, "1");
        if (cursor.moveToNext()) {
            // The instance initializer of this anonymous subclass runs parse(cursor) on the
            // current row. The result is a Location subclass filled from every non-null column.
            location = new Location() {{
                parse(cursor);
            }};
        }

        cursor.close();

        return location;
    }

    /**
     * Get Current Location
     */
    public static Location getLocation(Context context) {
        Location location = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Same selection as getCurrentLocation but without a limit. moveToFirst takes the first
        // flagged row, so with several flagged rows the choice depends on cursor order.
        Cursor cursor = db.query(Location.TABLE_LOCATION, null, Location.COLUMN_LOCATION_DEFAULT_LOCATION, null, null, null, null);
        if (cursor.moveToFirst()) {
            location = new Location() {{
                parse(cursor);
            }};
        }

        cursor.close();

        return location;
    }

    /**
     * Get the location with the given uid, unless the user has no access to it or it is being transferred
     */
    public static Location getLocation(Context context, String locationUid) {
        Location location = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // The permission codes are bound as text. A row is found only when the uid matches and the
        // stored code is neither 99 nor 98; otherwise the method returns null.
        Cursor cursor = db.query(Location.TABLE_LOCATION, null,
                Location.COLUMN_LOCATION_UID + "=? AND "
                        + Location.COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE + " NOT IN (?,?)",
                new String[] { locationUid, String.valueOf(LOCATION_TYPE_NO_ACCESS), String.valueOf(LOCATION_TYPE_OWNER_TRANSFER)},
                null, null, null);
        if (cursor.moveToFirst()) {
            location = new Location() {{
                parse(cursor);
            }};
        }

        cursor.close();

        return location;
    }

    /**
     * Get Current Location UID
     */
    public static String getCurrentLocationUID(Context context) {
        String currentLocationUID = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Reads only the uid column of the first default_location row, and returns null when no
        // row is flagged.
        Cursor cursor = db.query(Location.TABLE_LOCATION, new String[] { Location.COLUMN_LOCATION_UID }, Location.COLUMN_LOCATION_DEFAULT_LOCATION, null, null, null, null);
        if (cursor.moveToFirst()) {
            currentLocationUID = cursor.getString(0);
        }

        cursor.close();

        return currentLocationUID;
    }

    /**
     * Get Current Location Name
     */
    public static String getCurrentLocationName(Context context) {
        // Falls back to the localized unknown string when no default row exists. A row whose name
        // is null returns null, not the fallback.
        String currentLocationName = context.getString(R.string.unknown);

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query(Location.TABLE_LOCATION, new String[] { Location.COLUMN_LOCATION_NAME }, Location.COLUMN_LOCATION_DEFAULT_LOCATION, null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            currentLocationName = cursor.getString(0);
        }

        cursor.close();

        return currentLocationName;
    }

    /**
     * Get the name of the location with the given uid
     */
    public static String getLocationName(Context context, String location_uid) {
        // The fallback covers an uncached uid. A stored null name still comes back as null.
        String currentLocationName = context.getString(R.string.unknown);

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query(Location.TABLE_LOCATION, new String[] { Location.COLUMN_LOCATION_NAME }, Location.COLUMN_LOCATION_UID+"=?", new String[] { location_uid }, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            currentLocationName = cursor.getString(0);
        }

        cursor.close();

        return currentLocationName;
    }

    /**
     * Check if Location has no devices
     */
    public boolean isEmpty(Context context) {
        int devicesCount = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // count(*) always yields one row, so devicesCount is the number of device rows with this
        // uid, and zero means the location is empty.
        Cursor cursor = db.query("device", new String[] { "count(*)" }, "loc_uid=?", new String[] { uid }, null, null, null);
        if (cursor.moveToFirst()) {
            devicesCount = cursor.getInt(0);
        }

        cursor.close();

        return devicesCount == 0;
    }

    /**
     * Check if it is inside Location
     */
    public boolean isInCurrentLocation(Context context) {
        int inLocationsCount = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // The location counts as entered only when current has a row for this uid. A location
        // without coordinates counts as inside only through isInLocation.
        Cursor cursor = db.query("current", new String[] { "count(*)" }, Location.COLUMN_LOCATION_UID+"=?", new String[] { uid }, null, null, null);
        if (cursor.moveToFirst()) {
            inLocationsCount = cursor.getInt(0);
        }

        cursor.close();

        return inLocationsCount > 0;
    }

    /**
     * Get All Locations
     */
    public static ArrayList<Location> getLocations(Context context) {
        ArrayList<Location> locations = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Orders by permission code, then by name ignoring case: owners (0) come before admins,
        // guests and installers, and no-access (99) comes last. The COLLATE applies to name only.
        Cursor cursor = db.query(Location.TABLE_LOCATION, null, null, null, null, null, Location.COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE + ","+ Location.COLUMN_LOCATION_NAME +" COLLATE NOCASE ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                locations.add(new Location() {{
                    parse(cursor);
                }});
            }
        }

        cursor.close();

        return locations;
    }

    /**
     * Get the permission type of the current location
     */
    public static int getPermissionTypeLocation(Context context) {
        // The method starts at guest (2) and keeps it when no default row exists. With several
        // flagged rows, the loop leaves the last row's code.
        int permissionType = LOCATION_TYPE_GUEST;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query(Location.TABLE_LOCATION,
                new String[] { Location.COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE},
                Location.COLUMN_LOCATION_DEFAULT_LOCATION, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                permissionType = cursor.getInt(0);
            }
        }

        cursor.close();

        return permissionType;
    }

    /**
     * Get the permission type of the location with the given uid
     */
    public static int getPermissionTypeLocation(Context context, String location_uid) {
        // Starts at guest (2), which is kept for an uncached uid.
        int permissionType = LOCATION_TYPE_GUEST;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query(Location.TABLE_LOCATION,
                new String[] { Location.COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE},
                Location.COLUMN_LOCATION_UID+"=?", new String[] { location_uid }, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                permissionType = cursor.getInt(0);
            }
        }

        cursor.close();

        return permissionType;
    }

    /**
     * Get the timezone of the current location, or the device's one if it has none
     */
    public static String getTimezoneLocation(Context context) {
        // The "utc" default is returned only when no default row exists. A row whose timezone is
        // null falls back to the device's default zone ID in the return statement.
        String timezone = "utc";

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query(Location.TABLE_LOCATION,
                new String[] { Location.COLUMN_LOCATION_TIMEZONE},
                Location.COLUMN_LOCATION_DEFAULT_LOCATION, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                timezone = cursor.getString(0);
            }
        }

        cursor.close();

        return timezone == null ? TimeZone.getDefault().getID() : timezone;
    }


    /**
     * Get the locations with any of the given permission types
     */
    public static ArrayList<Location> getLocationsByPermission(Context context, UserSettings.PermissionType ... locationTypes) {
        // Builds one placeholder per type. Example: OWNER and GUEST give "permission_type IN
        // (?,?)" with the arguments "0" and "2". At least one type is expected, because
        // deleteCharAt removes the last character of the built text.
        String[] selectionArgs = new String[locationTypes.length];
        StringBuilder selection = new StringBuilder();

        selection.append(Location.COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE).append(" IN (");

        for (int i = 0; i < locationTypes.length; i++) {
            selectionArgs[i] = String.valueOf(locationTypes[i].code);
            selection.append("?,");
        }
        selection.deleteCharAt(selection.length()-1).append(")");

        ArrayList<Location> locations = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query(Location.TABLE_LOCATION, null, selection.toString(), selectionArgs, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                locations.add(new Location() {{
                    parse(cursor);
                }});
            }
        }

        cursor.close();

        return locations;
    }

    /**
     * Get the protect actions by their label
     */
    public static HashMap<String, Integer> getProtectActions(Context context) {
        // Maps each resource label to its action code 0, 1 or 2. The key is localized text, so if
        // two labels were equal only the later code would be kept.
        HashMap<String, Integer> actions = new HashMap<>();

        actions.put(context.getString(R.string.disable_protect), 0);
        actions.put(context.getString(R.string.enable_protect), 1);
        actions.put(context.getString(R.string.toggle_protect), 2);

        return actions;
    }

    /**
     * Has Consumption
     */
    public static boolean hasConsumption(Context context) {
        int consumptionPowerDevices = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Counts the devices with a non-zero is_main_loc_consumption that belong to a location
        // flagged default_location. Returns true when at least one exists.
        Cursor cursor = db.query("device", new String[] { "count(*)" }, "is_main_loc_consumption AND loc_uid IN (SELECT loc_uid FROM location WHERE default_location)",  null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            consumptionPowerDevices = cursor.getInt(0);
        }

        cursor.close();

        return consumptionPowerDevices > 0;
    }

    /**
     * Has Temperature Devices
     */
    public static boolean hasTemperature(Context context) {
        int temperatureDevices = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Counts the devices of original_type 9 or 32 in the flagged location; both types are
        // bound as text arguments.
        Cursor cursor = db.query("device", new String[] { "count(*)" }, "original_type IN (?,?) AND loc_uid IN (SELECT loc_uid FROM location WHERE default_location)",  new String[] { String.valueOf(9), String.valueOf(32) }, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            temperatureDevices = cursor.getInt(0);
        }

        cursor.close();

        return temperatureDevices > 0;
    }

    /**
     * Has Outdoor Climate Devices
     */
    public static boolean hasOutdoorClimate(Context context) {
        int outdoorClimate = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Counts the rooms marked outside that hold at least one device of original_type 9 or 32
        // from the flagged location.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM room WHERE outside AND uid IN "
                +"(SELECT room_uid FROM device WHERE original_type IN (?,?) AND loc_uid IN "
                +"(SELECT loc_uid FROM location WHERE default_location))",
                new String[]{String.valueOf(9), String.valueOf(32)});
        if (cursor.moveToFirst()) {
            outdoorClimate = cursor.getInt(0);
        }

        cursor.close();

        return outdoorClimate > 0;
    }

    /**
     * Has Indoor Climate Devices
     */
    public static boolean hasIndoorClimate(Context context) {
        int outdoorClimate = 0;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // NOT outside is NULL when outside is NULL, so a room without an outside value is counted
        // neither here nor in hasOutdoorClimate.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM room WHERE NOT outside AND uid IN "
                        +"(SELECT room_uid FROM device WHERE original_type IN (?,?) AND loc_uid IN "
                        +"(SELECT loc_uid FROM location WHERE default_location))",
                new String[]{String.valueOf(9), String.valueOf(32)});
        if (cursor.moveToFirst()) {
            outdoorClimate = cursor.getInt(0);
        }

        cursor.close();

        return outdoorClimate > 0;
    }

    /**
     * Get a list of the devices associated to the given location
     */
    public List<Device> getDevices(Context context) {
        ArrayList<Device> devices = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Returns this location's devices sorted on the desc column. Each row goes through
        // Device.parseCursor, and rows it rejects with DeviceTypeNotSupportedException are dropped
        // without notice.
        Cursor cursor = db.query("device", null, "loc_uid=?", new String[] {
                uid }, null, null, "desc ASC");
        while (cursor.moveToNext()) {
            try {
                devices.add(Device.parseCursor(cursor));
            } catch (DeviceTypeNotSupportedException ignored) {}
        }

        cursor.close();

        return devices;
    }

    /**
     * Returns the devices with the provided type
     *
     * @param context The context
     */
    public List<Device> getDevicesByType(Context context, Device.DeviceType type) {
        // Passes the enum's code to the int overload, so both overloads run the same query.
        return getDevicesByType(context, type.code);
    }

    /**
     * Returns the devices with the provided type
     *
     * @param context The context
     */
    public List<Device> getDevicesByType(Context context, int type) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Filters on the type column, not original_type, within this location's uid.
        Cursor cursor = db.query("device", null, "loc_uid=? AND type=?", new String[] {
                uid,
                String.valueOf(type) }, null, null, null);

        ArrayList<Device> devices = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                devices.add(Device.parseCursor(cursor));
            } catch (DeviceTypeNotSupportedException ignored) {}
        }

        cursor.close();

        return devices;
    }

    public boolean hasBrain(Context context) {
        return hasBrain(context, uid);
    }

    /**
     * True when at least one device of type 17 belongs to the uid. Any exception, such as a
     * database failure, is printed and gives false.
     */
    public static boolean hasBrain(Context context, String location_uid) {
        try {
            boolean hasBrain = false;

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            Cursor cursor = db.query("device", new String[]{"count(*)"},
                    "loc_uid=? AND type IN (?)",
                    new String[]{location_uid, String.valueOf(17)}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                hasBrain = cursor.getInt(0) > 0;
            }

            cursor.close();

            return hasBrain;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasConnectedBrains(Context context) {
        return hasConnectedBrains(context, uid);
    }

    public static boolean hasConnectedBrains(Context context, String location_uid) {
        try {
            boolean hasDisconnectedBrains = false;

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            // The bare status condition keeps devices with a non-zero status. The result is true
            // when at least one device of type 17 has one.
            Cursor cursor = db.query("device", new String[]{"count(*)"},
                    "loc_uid=? AND status AND type IN (?)",
                    new String[]{location_uid, String.valueOf(17)},
                    null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                hasDisconnectedBrains = cursor.getInt(0) > 0;
            }

            cursor.close();

            return hasDisconnectedBrains;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts the devices of type 17 whose status is exactly 0. A null status matches neither this
     * check nor the connected one.
     */
    public boolean hasDisconnectedBrains(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = db.query("device", new String[]{"count(*)"},
                "loc_uid=? AND type=? AND status=?",
                new String[]{uid, String.valueOf(17), String.valueOf(0)}, null, null, null);
        boolean hasDisconnectedBrains = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();

        return hasDisconnectedBrains;
    }

    public boolean hasReservationRooms(Context context) {
        return hasReservationRooms(context, uid);
    }

    /**
     * Reads the cached has_reservations flag instead of counting rooms. An uncached uid or a
     * stored zero gives false, and any exception is printed and gives false.
     */
    public static boolean hasReservationRooms(Context context, String location_uid) {
        try {
            boolean hasReservationRooms = false;

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            Cursor cursor = db.query(Location.TABLE_LOCATION, new String[]{
                            Location.COLUMN_LOCATION_FEATURES_HAS_RESERVATIONS}, Location.COLUMN_LOCATION_UID+"=?",
                    new String[]{location_uid}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                hasReservationRooms = cursor.getInt(0) > 0;
            }

            cursor.close();

            return hasReservationRooms;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to CATEGORIES only when the settings or their type are null; an UNKNOWN type is
     * returned as it is.
     */
    public UserSettings.InterfaceType getMainWindowType() {
        if (userSettings != null && userSettings.interfaceType != null) {
            return userSettings.interfaceType;
        } else {
            return UserSettings.InterfaceType.CATEGORIES;
        }
    }

    /**
     * Get a list of the rooms associated to the given location
     */
    public List<Room> getRooms(Context context) {
        ArrayList<Room> rooms = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // The subquery gives number 1 to every room_uid that has devices, and the LEFT JOIN leaves
        // it NULL for rooms without any. SQLite sorts NULL lowest, so DESC puts rooms with devices
        // first, and each group is sorted by name ignoring case. Example: Kitchen without devices
        // and attic and Bath with devices give attic, Bath, Kitchen. loc_uid refers to the room
        // table, because the subquery exposes only room_uid and number.
        Cursor cursor = db.rawQuery("SELECT * FROM room"
                + " LEFT JOIN "
                + "(SELECT room_uid, CASE WHEN count(*)>0 THEN 1 END number FROM device GROUP BY room_uid) "
                + "ON uid=room_uid"
                + " WHERE loc_uid=?"
                + " ORDER BY number DESC, name COLLATE NOCASE ASC", new String[]{uid});

        while (cursor.moveToNext()) {
            // CursorRoom reads the room from the joined row.
            rooms.add(new CursorRoom(cursor));
        }

        cursor.close();

        return rooms;
    }

    /**
     * Parses a location from its JSON representation
     */
    @Override
    public boolean parse(JSONObject jsonObject) {
        // loc_uid is the only required key. getString throws when it is absent and a null object
        // throws NullPointerException; both end in false with no field changed.
        try {
            uid = jsonObject.getString("loc_uid");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        // Each other key updates its field only when present, so parsing a partial object into an
        // existing location keeps the earlier values.
        if (jsonObject.has("name")) {
            name = jsonObject.optString("name");
        }

        if (jsonObject.has("volts")) {
            volts = jsonObject.optString("volts");
        }

        if (jsonObject.has("lat")) {
            // optDouble yields NaN for a value that is not a number, and hasCoordinates treats NaN
            // as no coordinates.
            lat = jsonObject.optDouble("lat");
        }

        if (jsonObject.has("long")) {
            lng = jsonObject.optDouble("long");
        }

        if (jsonObject.has("enter")) {
            enter = android.support.v4.media.SilentErrorListener.optBoolean(jsonObject, "enter");
        }

        if (jsonObject.has("timezone")) {
            timezone = jsonObject.optString("timezone");
        }

        if (jsonObject.has("protect")) {
            protect = android.support.v4.media.SilentErrorListener.optBoolean(jsonObject, "protect");
        }

        if (jsonObject.has("accuracy")) {
            accuracy = jsonObject.optDouble("accuracy");
        }

        if (jsonObject.has("protect_on_enter")) {
            // These three flags read the value as text, with "false" as the fallback, and let
            // BoolParser decide.
            protectOnEnter = BoolParser.parseBoolean(jsonObject.optString("protect_on_enter", "false"));
        }

        if (jsonObject.has("protect_on_exit")) {
            protectOnExit = BoolParser.parseBoolean(jsonObject.optString("protect_on_exit", "false"));
        }

        if (jsonObject.has("protect_schedule")) {
            protectSchedule = BoolParser.parseBoolean(jsonObject.optString("protect_schedule", "false"));
        }

        if (jsonObject.has("protect_schedule_begin")) {
            protectScheduleBegin = jsonObject.optString("protect_schedule_begin");
        }

        if (jsonObject.has("protect_schedule_end")) {
            protectScheduleEnd = jsonObject.optString("protect_schedule_end");
        }

        if (jsonObject.has("default_location")) {
            defaultLocation = BoolParser.parseBoolean(jsonObject.optString("default_location", "false"));
        }

        if (jsonObject.has("loc_id")) {
            locId = jsonObject.optInt("loc_id");
        }

        if (jsonObject.has("share_data")) {
            shareData = android.support.v4.media.SilentErrorListener.optBoolean(jsonObject, "share_data");
        }

        if (jsonObject.has("protect_schedule_enabled")) {
            protectScheduleEnabled = android.support.v4.media.SilentErrorListener.optBoolean(jsonObject, "protect_schedule_enabled");
        }

        if (jsonObject.has("protect_schedule_enabled_since")) {
            protectScheduleEnabledSince = jsonObject.optString("protect_schedule_enabled_since");
        }

        // Read without a presence check: a missing key sets 0 and overwrites any earlier value.
        firmwareUpdatesEnv = jsonObject.optInt("firmware_updates_env");

        // Parse customization data
        if (jsonObject.has("customization_color")) {
            customizationColor = jsonObject.optString("customization_color", "");
        }

        if (jsonObject.has("logo")) {
            logo = jsonObject.optString("logo", "");
        }

        // Save features data
        if (jsonObject.has("features")) {
            // Replaces the whole Features object, so a flag missing from the new JSON becomes null
            // even if it was set before.
            features = new Features(jsonObject.optJSONObject("features"));
        }

        if (jsonObject.has("user_settings")) {
            userSettings = new UserSettings(jsonObject.optJSONObject("user_settings"));
        }

        if (jsonObject.has("invitation_settings")) {
            invitationSettings =  new InvitationSettings(jsonObject.optJSONObject("invitation_settings"));
        }

        // Rooms are parsed only when the key holds a non-null value; otherwise the previous array
        // stays.
        if (jsonObject.has("rooms") && !jsonObject.isNull("rooms")) {
            rooms = Room.fromJsonArray(jsonObject.optJSONArray("rooms")).toArray(new Room[]{});
        }

        return true;
    }

    /**
     * Parses the locations of a JSON array, leaving out the demo location
     */
    public static ArrayList<Location> parseArray(JSONArray jsonArray) {
        // Parses each entry into a new Location and keeps it unless its uid is "demo". An entry
        // that throws JSONException or NullPointerException is printed and left out, and the loop
        // goes on with the rest.
        ArrayList<Location> locations = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Location location = new Location();
            try {
                location.parse(jsonArray.getJSONObject(i));
                if (!location.uid.equals("demo")) {
                    locations.add(location);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        return locations;
    }

    /**
     * Assigns one cursor column, given as text, to its field by matching the column name, and
     * ignores unknown names. Any parse failure, such as "abc" for lat, is swallowed by the catch,
     * so the field keeps its previous value.
     */
    private void updateAttributeWithValue(String attributeName, String value) {
        try {
            switch (attributeName) {
                case COLUMN_LOCATION_UID: uid = value; break;
                case COLUMN_LOCATION_NAME: name = value; break;
                case COLUMN_LOCATION_VOLTS: volts = value; break;
                // Booleans arrive as the text form of the stored value and BoolParser decodes
                // them.
                case COLUMN_LOCATION_DEFAULT_LOCATION: defaultLocation = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_LAT: lat = Double.parseDouble(value); break;
                case COLUMN_LOCATION_LONG: lng = Double.parseDouble(value); break;
                case COLUMN_LOCATION_ACCURACY: accuracy = Double.parseDouble(value); break;
                case COLUMN_LOCATION_TIMEZONE: timezone = value; break;
                case COLUMN_LOCATION_PROTECT: protect = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_PROTECT_ON_ENTER: protectOnEnter = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_PROTECT_ON_EXIT: protectOnExit = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_PROTECT_SCHEDULE: protectSchedule = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_PROTECT_SCHEDULE_BEGIN: protectScheduleBegin = value; break;
                case COLUMN_LOCATION_PROTECT_SCHEDULE_END: protectScheduleEnd = value; break;
                case COLUMN_LOCATION_ENTER: enter = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_LOC_ID: locId = Integer.parseInt(value); break;
                case COLUMN_LOCATION_SHARE_DATA: shareData = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_PROTECT_SCHEDULE_ENABLED: protectScheduleEnabled = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_PROTECT_SCHEDULE_ENABLED_SINCE: protectScheduleEnabledSince = value; break;

                case COLUMN_LOCATION_FIRMWARE_UPDATES_ENV: firmwareUpdatesEnv = Integer.parseInt(value); break;

                case COLUMN_LOCATION_CUSTOMIZATION_COLOR: customizationColor = value; break;
                case COLUMN_LOCATION_LOGO: logo = value; break;

                case COLUMN_LOCATION_FEATURES_HAS_CLOCKINS: features.hasClockins = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_FEATURES_HAS_CUSTOMIZATION: features.hasCustomization = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_FEATURES_HAS_RESERVATIONS: features.hasReservations = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_FEATURES_HAS_PROTECT: features.hasProtect = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_FEATURES_HAS_UNLIMITED_ACCESS: features.hasUnlimitedAccess = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_FEATURES_HAS_PROTECT_SUBSCRIPTION: features.hasProtectSubscription = BoolParser.parseBoolean(value); break;

                case COLUMN_LOCATION_USER_SETTINGS_INTERFACE_TYPE:
                    // Same lookup as in the UserSettings constructor: "1" gives ROOMS, and a code
                    // that matches no entry leaves UNKNOWN.
                    String identifiedInterfaceTypeName =
                        UserSettings.InterfaceType.UNKNOWN.name();
                    int fetchedInterfaceCode = Integer.parseInt(value);
                    for (UserSettings.InterfaceType interfaceType : UserSettings.InterfaceType.values()) {
                        if (interfaceType.code == fetchedInterfaceCode) {
                            identifiedInterfaceTypeName = interfaceType.name();
                            break;
                        }
                    }
                    userSettings.interfaceType = UserSettings.InterfaceType.valueOf(identifiedInterfaceTypeName);
                    break;
                case COLUMN_LOCATION_USER_SETTINGS_INVITATION_UID:
                    // The empty string and the literal text "null" are skipped, so the field keeps
                    // null for them.
                    if (!value.isEmpty() && !value.equals("null")) {
                        userSettings.invitationUid = value;
                    }
                    break;
                case COLUMN_LOCATION_USER_SETTINGS_IS_INSIDE_BARRIERS: userSettings.isInsideBarriers = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE:
                    // Example: "99" gives NO_ACCESS and "7" gives UNKNOWN. Text that is not an
                    // integer throws, and the catch at the end swallows it.
                    int receivedPermissionType = Integer.parseInt(value);
                    String identifiedPermissionType =
                        UserSettings.PermissionType.permissionNameForCode(receivedPermissionType);
                    userSettings.permissionType =
                        UserSettings.PermissionType.valueOf(identifiedPermissionType);
                    break;
                case COLUMN_LOCATION_USER_SETTINGS_IS_SUPERGUEST: userSettings.isSuperguest = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_USER_SETTINGS_NOTIFICATION: userSettings.notification = BoolParser.parseBoolean(value); break;
                case COLUMN_LOCATION_USER_SETTINGS_ALLOW_REMOTE_CLOCKINS: userSettings.allowsRemoteClockins = BoolParser.parseBoolean(value); break;

                case COLUMN_LOCATION_INVITATION_SETTINGS_INVITATIONS_ALLOWED: invitationSettings.invitationsAllowed = Integer.parseInt(value); break;
                case COLUMN_LOCATION_INVITATION_SETTINGS_INVITATIONS_LEFT: invitationSettings.invitationsLeft = Integer.parseInt(value); break;
                case COLUMN_LOCATION_INVITATION_SETTINGS_CAN_CREATE_SUPERGUEST: invitationSettings.canCreateSuperguest = BoolParser.parseBoolean(value); break;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reads branding from a company object; logo and header_color are used only when present and
     * not JSON null. A "#" is prepended unless the color already contains one, so "1A2B3C" becomes
     * "#1A2B3C" and "#1A2B3C" stays as it is.
     */
    public void parseCustomization(JSONObject companyJson) throws JSONException {
        if (!companyJson.isNull("logo")) {
            logo = companyJson.getString("logo");
        }

        if (!companyJson.isNull("header_color")) {
            String color = new StringBuilder()
                    .append(companyJson.getString("header_color")
                            .contains("#") ? "" : "#")
                    .append(companyJson.getString("header_color"))
                    .toString();

            customizationColor = color;
        }
    }

    /**
     * Rebuilds any nested object that is null, because updateAttributeWithValue writes into them,
     * then passes each column's text to it. Null columns are skipped, so their fields keep their
     * current values.
     */
    public void parse(Cursor cursor) {
        if (features == null) {
            features = new Features();
        }

        if (userSettings == null) {
            userSettings = new UserSettings();
        }

        if (invitationSettings == null) {
            invitationSettings = new InvitationSettings();
        }

        // Every column name from the cursor, joined ones included, goes to
        // updateAttributeWithValue, which ignores names it does not know.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String attributeName = cursor.getColumnName(i);
            String value = cursor.getString(i);
            if (value != null) {
                updateAttributeWithValue(attributeName, value);
            }
        }
    }

    public static void resetTriggers(Context context, String location_uid) {
        resetTriggers(context, new String[]{location_uid});
    }

    /**
     * Marks every trigger of the given locations as not executed and clears first_detection,
     * holding MainApplication.lock. Example: two uids give "loc_uid IN (?, ?)" with the uids as
     * arguments.
     */
    public static void resetTriggers(Context context, String[] location_uid) {
        try {
            MainApplication.lock.acquire();
            try {

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("executed", false);
            values.put("first_detection", "");

            StringBuilder whereClause = new StringBuilder();
            whereClause.append("loc_uid").append(" IN (");
            for (int i = 0; i < location_uid.length; i++) {
                if (i > 0) {
                    whereClause.append(", ");
                }
                whereClause.append("?");
            }
            whereClause.append(")");

            db.update("\"trigger\"", values, whereClause.toString(), location_uid);
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets executed on all of this location's trigger rows, enabled or not, holding
     * MainApplication.lock. An interrupted wait leaves them unchanged.
     */
    public void setTriggersAsExecuted(Context context) {
        try {
            MainApplication.lock.acquire();
            try {

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("executed", true);
            db.update("\"trigger\"", values, "loc_uid=?", new String[] {uid });
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null uid, so the request carries no loc_uid parameter.
     */
    public static void getLocationFromAPIAsync(Context context, ResultHandler<Location> handler) {
        getLocationFromAPIAsync(context, null, handler);
    }

    /**
     * Requests the location info with GET (method 0). On success it caches the location, hands the
     * parsed rooms to Room.deleteRooms, caches the devices of every room and then calls
     * handler.onSuccess. A response that fails to parse or lacks the rooms array goes to
     * handler.handleResponse with the JSON instead, and by then the location row may already be
     * cached.
     */
    public static void getLocationFromAPIAsync(Context context, String location_uid, ResultHandler<Location> handler) {
        String url = context.getString(R.string.api_url) + "/api/1.0/location/info/new";
        if (location_uid != null) {
            // The uid is appended as a loc_uid query parameter only when one is given.
            url += String.format("?%s=%s", COLUMN_LOCATION_UID, location_uid);
        }

        JsonObjectRequest getLocationInfoRequest = new JsonObjectRequest(0, url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The listener is raw, so the response is cast to the JSONObject that
                // JsonObjectRequest delivers.
                JSONObject jsonObject = (JSONObject) response;
                try {
                    Location location = new Location();
                    if (location.parse(jsonObject)) {
                        location.cache(context);

                        JSONArray roomsJsonArray = jsonObject.getJSONArray("rooms");
                        ArrayList<Room> rooms = Room.fromJsonArray(roomsJsonArray);
                        Room.deleteRooms(context, rooms);

                        ArrayList<Device> devices = new ArrayList<>();
                        // Every room must hold a devices array. A room without one aborts the loop
                        // through the catch, and no devices are cached.
                        for (int i = 0; i < roomsJsonArray.length(); i++) {
                            JSONArray devicesJsonArray = roomsJsonArray.getJSONObject(i).getJSONArray("devices");
                            devices.addAll(Device.parseArray(devicesJsonArray));
                        }

                        // Device.cacheArray receives the uid the caller passed, which is null for
                        // the two-argument overload.
                        Device.cacheArray(context, devices, location_uid);

                        handler.onSuccess(location);
                    } else {
                        throw new Exception("Cannot parse location");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.handleResponse(jsonObject);
                }
            }
        }, new api.ApiRequest(context, "LOCATION_INFO") {
            @Override
            public void onError(VolleyError error) {
                // The base ApiRequest error handling runs first, then the handler receives the
                // VolleyError.
                super.onError(error);
                handler.handleResponse(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Builds a new header map on each call. HeaderUtils receives the "Basic " prefix,
                // the map and the Authorization key.
                HashMap<String,String> headers = new HashMap<>();

                //we add the Authorization header to the request
                StringBuilder authenticationString = new StringBuilder();
                authenticationString.append("Basic ");
                HeaderUtils.appendAuthorization(context, authenticationString, headers, "Authorization");

                return headers;
            }
        };

        // The request goes on the application's queue and the listeners run later, so this method
        // returns before any result.
        MainApplication.instance.enqueue(getLocationInfoRequest);
    }

    /**
     * Blocks for at most 20 seconds, waiting for the task's cacheLocationResponse callback. The
     * one-element array is both the monitor and the result slot the anonymous class can assign.
     * Returns the parsed location, or null when parsing fails, no response comes within the wait,
     * or the wait is interrupted.
     */
    public static Location getLocationFromAPI(Context context, String location_uid) {
        Location[] location = {null};
        // The task runs with the arguments "201", loc_uid and the uid, and cacheLocationResponse
        // receives the raw response text.
        new ZalnovelApiTask(context) {
            @Override
            public final void cacheLocationResponse(String response) {
                try {
                    JSONObject locationJson = new JSONObject(response);
                    // Assigns and notifies inside the monitor the caller waits on. notify runs
                    // even when parsing fails, so the caller wakes and gets null.
                    synchronized (location) {
                        Location fetchedLocation = new Location();
                        if (fetchedLocation.parse(locationJson)) {
                            location[0] = fetchedLocation;
                        }

                        location.notify();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(String.valueOf(201), Location.COLUMN_LOCATION_UID, location_uid);
        // Wait for response and return result
        synchronized (location) {
            try {
                // wait releases the monitor while it waits and returns after a notify or after 20
                // seconds, whichever comes first.
                location.wait(TimeUnit.SECONDS.toMillis(20));
            } catch (Exception e) {
                return null;
            }
        }

        return location[0];
    }

    public static void sendZoneEnterAsync(final Context context, String locationUid) {
        // Uses the result of getLocation(Context, String) directly, so the uid must be cached with
        // a permission other than 99 or 98. No trigger reason is sent.
        Location.getLocation(context, locationUid).sendZoneEnterAsync(context, (TriggerReason) null);
    }

    public static void sendZoneExitAsync(final Context context, String locationUid) {
        Location.getLocation(context, locationUid).sendZoneExitAsync(context, (TriggerReason) null);
    }

    /**
     * Queues an enter call for this uid. With a trigger reason it adds source and source_desc, and
     * for reason code 1 also the coordinates and accuracy as text; a null lat becomes "null". The
     * current activity type is added when the recognition manager can supply it; otherwise the
     * error is printed and the request goes without it.
     */
    public void sendZoneEnterAsync(final Context context, TriggerReason triggerReason) {
        ApiRequest request = new ApiRequest("/api/1.0/location/zone/enter");
        request.putParam(COLUMN_LOCATION_UID, uid);
        if (triggerReason != null) {
            int triggerReasonCode = triggerReason.code;
            request.putParam("source", Integer.toString(triggerReasonCode));
            request.putParam("source_desc", triggerReason.label);
            if (triggerReasonCode == 1) {
                request.putParam("latitude", String.valueOf(lat));
                request.putParam("longitude", String.valueOf(lng));
                request.putParam("accuracy", String.valueOf(accuracy));
                request.putParam("datetime", name);
            }
        }

        try {
            request.putParam("activity", ActivityRecognitionManager.getInstance(context).transitionFilter.getCurrent().activityType.name());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is saved through saveToQueue before RequestQueue.submit(null) runs, and the
        // method returns without waiting for a reply.
        request.nonce = "DEFAULT_ERROR_HANDLER";
        request.saveToQueue(context);
        RequestQueue.getInstance(context).submit(null);
    }

    /**
     * Same as sendZoneEnterAsync, but for the exit endpoint and without the activity parameter.
     */
    public void sendZoneExitAsync(final Context context, TriggerReason triggerReason) {
        ApiRequest request = new ApiRequest("/api/1.0/location/zone/exit");
        request.putParam(COLUMN_LOCATION_UID, uid);
        if (triggerReason != null) {
            int triggerReasonCode = triggerReason.code;
            request.putParam("source", Integer.toString(triggerReasonCode));
            request.putParam("source_desc", triggerReason.label);
            if (triggerReasonCode == 1) {
                request.putParam("latitude", String.valueOf(lat));
                request.putParam("longitude", String.valueOf(lng));
                request.putParam("accuracy", String.valueOf(accuracy));
                request.putParam("datetime", name);
            }
        }

        request.nonce = "DEFAULT_ERROR_HANDLER";
        request.saveToQueue(context);
        RequestQueue.getInstance(context).submit(null);
    }

    /**
     * Posts loc_uid to the protect mute endpoint with method 1 (POST) and blocks until either
     * listener reports. The shared one-element array is both the flag and the monitor.
     */
    public void muteAlarm(Context context) {
        int[] waitLock = new int[]{0};
        // Blocks the caller until either listener stores 1 in waitLock[0]; call it off the main
        // thread.
        StringRequest muteRequest = new StringRequest(1,
            context.getString(R.string.api_url) + "/api/1.0/location/protect/mute",
            new MuteResponseListener(waitLock),
            new MuteErrorListener(context, waitLock)) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String,String> headers = new HashMap<>();

                //we add the Authorization header to the request
                StringBuilder authenticationString = new StringBuilder();
                authenticationString.append("Basic ");
                HeaderUtils.appendAuthorization(context, authenticationString, headers, "Authorization");

                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // loc_uid is the only form parameter.
                HashMap<String, String> params = new HashMap<>();
                params.put(COLUMN_LOCATION_UID, uid);

                return params;
            }
        };

        MainApplication.instance.enqueue(muteRequest);

        // Wait response
        synchronized (waitLock) {
            try {
                // The loop checks the flag while holding the monitor. A reply that arrived before
                // wait() is not missed, and a wakeup without the flag set waits again. An
                // interrupt ends the wait early and only prints a trace.
                while (waitLock[0] == 0)
                    waitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isInLocation(final Context context, String location_uid) {
        boolean isInside = false;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Yields one row for a matching location: 1 when it has no lat or long or current holds
        // its uid, else 0. A uid missing from the location table yields no row and false. Example:
        // a location with coordinates and no current row gives 0, so false.
        Cursor cursor = db.rawQuery("SELECT CASE WHEN L.lat IS NULL OR L.long IS NULL OR C.loc_uid IS NOT NULL" +
                " THEN 1 ELSE 0 END AS IsInsideLocation FROM " + Location.TABLE_LOCATION + " AS L " +
                "LEFT JOIN current AS C ON L.loc_uid = C.loc_uid " +
                "WHERE L.loc_uid = ?", new String[] {location_uid});
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            isInside = cursor.getInt(0) > 0;
        }
        cursor.close();

        return isInside;
    }

    public boolean isInLocation(Context context) {
        return isInLocation(context, uid);
    }

    public static boolean isInsideBarriers(Context context, String locUid) {
        boolean isInsideBarriers = false;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // True only when the stored column equals 1. An uncached uid or any other value gives
        // false.
        Cursor cursor = db.query(Location.TABLE_LOCATION, new String[] {
                        Location.COLUMN_LOCATION_USER_SETTINGS_IS_INSIDE_BARRIERS},
                Location.COLUMN_LOCATION_UID + "=?",
                new String[]{locUid}, null, null, null, null);
        if (cursor.moveToFirst()) {
            isInsideBarriers = cursor.getInt(0) == 1;
        }
        cursor.close();

        return isInsideBarriers;
    }

    public boolean hasDevicesWithNotifications(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        // Counts this location's devices whose notification column is non-zero, and returns true
        // when at least one exists.
        Cursor cursor = db.query("device", new String[] {"count(*)"},
                        "loc_uid=? AND notification",
                new String[]{uid}, null, null, null);
        boolean hasNotifications = false;
        if (cursor.moveToFirst()) {
            hasNotifications = cursor.getInt(0) > 0;
        }
        cursor.close();

        return hasNotifications;
    }

    /**
     * Changes the flag in memory, then rewrites the whole row through cache, so any other unsaved
     * field changes are stored too.
     */
    public void setIsInsideBarriers(Context context, boolean isInsideBarriers) {
        userSettings.isInsideBarriers = isInsideBarriers;

        cache(context);
    }

    /**
     * Marks this location as entered by putting its uid in current, holding MainApplication.lock.
     * CONFLICT_REPLACE makes a conflicting row be replaced instead of failing the insert.
     */
    public void addToCurrent(Context context) {
        try {
            MainApplication.lock.acquire();
            try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("loc_uid", uid);
            values.put("datetime", name);

            db.insertWithOnConflict("current", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static class LocationNotExistsException extends Exception {}

    /**
     * Builds a POST (method 1) to the update endpoint that sends loc_uid plus the named columns,
     * but does not enqueue it. The values come from toContentValues at the moment this method
     * runs, so later field changes are not sent. A named column missing from that snapshot is sent
     * as the text "null". On success CacheOnResponseListener caches this object as it is at that
     * later time.
     */
    public StringRequest apiUpdate(final Context context, String... columns) {
        final ContentValues values = toContentValues();
        StringRequest request = new StringRequest(1,
                context.getString(R.string.api_url) + "/api/1.0/location/update",
                new CacheOnResponseListener(context, this),
                new api.ApiRequest(context, "LOCATION_UPDATE")
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String,String> headers = new HashMap<>();

                //we add the Authorization header to the request
                StringBuilder authenticationString = new StringBuilder();
                authenticationString.append("Basic ");
                HeaderUtils.appendAuthorization(context, authenticationString, headers, "Authorization");

                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put(COLUMN_LOCATION_UID, uid);
                // Each named column is looked up in the snapshot, and its column name is also the
                // parameter name.
                for (String column : columns) {
                    params.put(column, String.valueOf(values.get(column)));
                }

                return params;
            }
        };

        return request;
    }

    /**
     * Maps the fields to location columns for cache and apiUpdate. uid and enter are always put,
     * and the three invitation settings are put whenever that object exists, even if they are
     * null. Other fields are left out when null, and UNKNOWN interface or permission types are
     * left out, so an update keeps the stored values.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCATION_UID, uid);

        if (name != null) {
            values.put(COLUMN_LOCATION_NAME, name);
        }

        if (volts != null) {
            values.put(COLUMN_LOCATION_VOLTS, volts);
        }

        if (lat != null) {
            values.put(COLUMN_LOCATION_LAT, lat);
        }

        if (lng != null) {
            values.put(COLUMN_LOCATION_LONG, lng);
        }

        if (accuracy != null) {
            values.put(COLUMN_LOCATION_ACCURACY, accuracy);
        }

        // enter is put even when null, so caching an object without it writes NULL to the column.
        values.put(COLUMN_LOCATION_ENTER, enter);

        if (defaultLocation != null) {
            values.put(COLUMN_LOCATION_DEFAULT_LOCATION, defaultLocation);
        }

        if (timezone != null) {
            values.put(COLUMN_LOCATION_TIMEZONE, timezone);
        }

        if (protect != null) {
            values.put(COLUMN_LOCATION_PROTECT, protect);
        }

        if (protectOnEnter != null) {
            values.put(COLUMN_LOCATION_PROTECT_ON_ENTER, protectOnEnter);
        }

        if (protectOnExit != null) {
            values.put(COLUMN_LOCATION_PROTECT_ON_EXIT, protectOnExit);
        }

        if (protectSchedule != null) {
            values.put(COLUMN_LOCATION_PROTECT_SCHEDULE, protectSchedule);
        }

        if (protectScheduleBegin != null) {
            values.put(COLUMN_LOCATION_PROTECT_SCHEDULE_BEGIN, protectScheduleBegin);
        }

        if (protectScheduleEnd != null) {
            values.put(COLUMN_LOCATION_PROTECT_SCHEDULE_END, protectScheduleEnd);
        }

        if (locId != null) {
            values.put(COLUMN_LOCATION_LOC_ID, locId);
        }

        if (shareData != null) {
            values.put(COLUMN_LOCATION_SHARE_DATA, shareData);
        }

        if (protectScheduleEnabled != null) {
            values.put(COLUMN_LOCATION_PROTECT_SCHEDULE_ENABLED, protectScheduleEnabled);
        }

        if (protectScheduleEnabledSince != null) {
            values.put(COLUMN_LOCATION_PROTECT_SCHEDULE_ENABLED_SINCE, protectScheduleEnabledSince);
        }

        if (firmwareUpdatesEnv != null) {
            values.put(COLUMN_LOCATION_FIRMWARE_UPDATES_ENV, firmwareUpdatesEnv);
        }

        if (customizationColor != null) {
            values.put(COLUMN_LOCATION_CUSTOMIZATION_COLOR, customizationColor);
        }

        if (logo != null) {
            values.put(COLUMN_LOCATION_LOGO, logo);
        }

        if (features != null) {
            ContentValues featuresValues = new ContentValues();
            if (features.hasClockins != null) {
                featuresValues.put(COLUMN_LOCATION_FEATURES_HAS_CLOCKINS, features.hasClockins);
            }
            if (features.hasCustomization != null) {
                featuresValues.put(COLUMN_LOCATION_FEATURES_HAS_CUSTOMIZATION, features.hasCustomization);
            }
            if (features.hasReservations != null) {
                featuresValues.put(COLUMN_LOCATION_FEATURES_HAS_RESERVATIONS, features.hasReservations);
            }
            if (features.hasProtect != null) {
                featuresValues.put(COLUMN_LOCATION_FEATURES_HAS_PROTECT, features.hasProtect);
            }
            if (features.hasUnlimitedAccess != null) {
                featuresValues.put(COLUMN_LOCATION_FEATURES_HAS_UNLIMITED_ACCESS, features.hasUnlimitedAccess);
            }
            if (features.hasProtectSubscription != null) {
                featuresValues.put(COLUMN_LOCATION_FEATURES_HAS_PROTECT_SUBSCRIPTION, features.hasProtectSubscription);
            }
            // Nested values are collected in their own set and merged with putAll; their keys do
            // not clash with the location columns above.
            values.putAll(featuresValues);
        }

        if (userSettings != null) {
            ContentValues userSettingsValues = new ContentValues();
            if (userSettings.isInsideBarriers != null) {
                userSettingsValues.put(COLUMN_LOCATION_USER_SETTINGS_IS_INSIDE_BARRIERS, userSettings.isInsideBarriers);
            }
            if (userSettings.interfaceType != null && userSettings.interfaceType != UserSettings.InterfaceType.UNKNOWN) {
                userSettingsValues.put(COLUMN_LOCATION_USER_SETTINGS_INTERFACE_TYPE, userSettings.interfaceType.code);
            }
            if (userSettings.invitationUid != null) {
                userSettingsValues.put(COLUMN_LOCATION_USER_SETTINGS_INVITATION_UID, userSettings.invitationUid);
            }
            if (userSettings.permissionType != null && userSettings.permissionType != UserSettings.PermissionType.UNKNOWN) {
                userSettingsValues.put(COLUMN_LOCATION_USER_SETTINGS_PERMISSION_TYPE, userSettings.permissionType.code);
            }
            if (userSettings.isSuperguest != null) {
                userSettingsValues.put(COLUMN_LOCATION_USER_SETTINGS_IS_SUPERGUEST, userSettings.isSuperguest);
            }
            if (userSettings.notification != null) {
                userSettingsValues.put(COLUMN_LOCATION_USER_SETTINGS_NOTIFICATION, userSettings.notification);
            }
            if (userSettings.allowsRemoteClockins != null) {
                userSettingsValues.put(COLUMN_LOCATION_USER_SETTINGS_ALLOW_REMOTE_CLOCKINS, userSettings.allowsRemoteClockins);
            }
            values.putAll(userSettingsValues);
        }

        if (invitationSettings != null) {
            ContentValues invitationSettingsValues = new ContentValues();
            // The counts are put even when null, which writes NULL over any stored count.
            invitationSettingsValues.put(COLUMN_LOCATION_INVITATION_SETTINGS_INVITATIONS_ALLOWED, invitationSettings.invitationsAllowed);
            invitationSettingsValues.put(COLUMN_LOCATION_INVITATION_SETTINGS_INVITATIONS_LEFT, invitationSettings.invitationsLeft);
            invitationSettingsValues.put(COLUMN_LOCATION_INVITATION_SETTINGS_CAN_CREATE_SUPERGUEST, invitationSettings.canCreateSuperguest);
            values.putAll(invitationSettingsValues);
        }

        return values;
    }

    public Double getAccuracy() {
        // Example: a null accuracy gives 300, and a stored 45.5 is returned as it is.
        return accuracy != null ? accuracy : DEFAULT_ACCURACY;
    }

    public geofencing.GeofenceRecord getGeofence() {
        // Returns null when there are no valid coordinates. The radius is at least 200: accuracy
        // 50 gives 200, 350 gives 350, and null gives the 300 default.
        if (!hasCoordinates()) return null;

        double latitude = this.lat;
        double longitude = this.lng;
        float radius = (float) Math.max(this.getAccuracy(), 200.0);
        // A circular region (1) around the location, without expiry (-1), for enter and exit (3).
        return new geofencing.GeofenceRecord(this.uid, 1, latitude, longitude, radius, -1L, 3);
    }

    /**
     * Checks that both coordinates are set and none of them is NaN, -180 or 0
     */
    public boolean hasCoordinates() {
        // Example: lat 41.4 with lng 0.0 fails, because either coordinate being 0 rejects the
        // pair.
        return lat != null && lng != null
                && !Double.isNaN(lat) && !Double.isNaN(lng)
                && lat != -180.0 && lng != -180.0
                && lat != 0.0 && lng != 0.0;
    }

    /**
     * lat and lng are unboxed, so both must be set. Returns true when the distance in metres from
     * lastLocation is below getAccuracy. Example: 250 m with no stored accuracy is under 300, so
     * the result is inside.
     */
    public boolean isInsideLocation(android.location.Location lastLocation) {
        android.location.Location locationCoordinates = new android.location.Location("");
        locationCoordinates.setLatitude(lat);
        locationCoordinates.setLongitude(lng);
        return lastLocation.distanceTo(locationCoordinates) < getAccuracy();
    }

    public List<Trigger> getLocalTriggers(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Reads only the enabled triggers of this uid; CursorTrigger wraps each one from its row.
        Cursor cursor = db.query("\"trigger\"", null,
                "loc_uid=? AND enabled", new String[]{uid},
                null, null, null);

        List<Trigger> triggers = new ArrayList<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                triggers.add(new CursorTrigger(cursor));
            }
        }
        cursor.close();

        return triggers;
    }

    public boolean isProtectOnEnter() {
        // Null counts as false.
        return protectOnEnter != null && protectOnEnter;
    }

    @Override
    public int hashCode() {
        // Hashes the uid alone, so uid must be non-null, and two objects with the same uid hash
        // alike.
        return uid.hashCode();
    }

    //region Json

    public JSONObject toJSONObject() {
        // Builds a JSON object from the fields, using the column names as keys. org.json drops a
        // key whose value is null, so unset fields are absent rather than JSON null. Returns null
        // if a put fails outside the coordinate block.
        try {
            JSONObject locationJson = new JSONObject();

            locationJson.put(COLUMN_LOCATION_UID, uid);
            locationJson.put(COLUMN_LOCATION_NAME, name);
            locationJson.put(COLUMN_LOCATION_VOLTS, volts);
            // put throws JSONException for a NaN or infinite number. In that case all three keys
            // are written as JSON null together, even if only one value was bad.
            try {
                locationJson.put(COLUMN_LOCATION_LAT, lat);
                locationJson.put(COLUMN_LOCATION_LONG, lng);
                locationJson.put(COLUMN_LOCATION_ACCURACY, accuracy);
            } catch (JSONException e) {
                locationJson.put("lat", JSONObject.NULL);
                locationJson.put("long", JSONObject.NULL);
                locationJson.put("accuracy", JSONObject.NULL);
            }
            locationJson.put(COLUMN_LOCATION_ENTER, enter);
            if (defaultLocation != null) {
                locationJson.put(COLUMN_LOCATION_DEFAULT_LOCATION, defaultLocation);
            }
            locationJson.put(COLUMN_LOCATION_TIMEZONE, timezone);
            locationJson.put(COLUMN_LOCATION_PROTECT, protect);
            locationJson.put(COLUMN_LOCATION_PROTECT_ON_ENTER, protectOnEnter);
            locationJson.put(COLUMN_LOCATION_PROTECT_ON_EXIT, protectOnExit);
            locationJson.put(COLUMN_LOCATION_PROTECT_SCHEDULE, protectSchedule);
            locationJson.put(COLUMN_LOCATION_PROTECT_SCHEDULE_BEGIN, protectScheduleBegin);
            locationJson.put(COLUMN_LOCATION_PROTECT_SCHEDULE_END, protectScheduleEnd);
            locationJson.put(COLUMN_LOCATION_LOC_ID, locId);
            locationJson.put(COLUMN_LOCATION_SHARE_DATA, shareData);
            locationJson.put(COLUMN_LOCATION_PROTECT_SCHEDULE_ENABLED, protectScheduleEnabled);
            locationJson.put(COLUMN_LOCATION_PROTECT_SCHEDULE_ENABLED_SINCE, protectScheduleEnabledSince);
            locationJson.put(COLUMN_LOCATION_FIRMWARE_UPDATES_ENV, firmwareUpdatesEnv);

            if (customizationColor != null) {
                locationJson.put(COLUMN_LOCATION_CUSTOMIZATION_COLOR, customizationColor);
            }
            if (logo != null) {
                locationJson.put(COLUMN_LOCATION_LOGO, logo);
            }

            if (features != null) {
                locationJson.put("features", features);
            }

            if (userSettings != null) {
                locationJson.put("user_settings", userSettings);
            }

            if (invitationSettings != null) {
                locationJson.put("invitation_settings", invitationSettings);
            }

            return locationJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Stores a full list of locations and then removes cached locations missing from it, blocking
     * the caller until both database tasks finish. The insert goes through SqlTask with
     * CONFLICT_FAIL, a uid where-clause and the uid column as arguments. Its callback then runs a
     * Delete with a NOT IN clause. Example: a list of A and C gives "loc_uid NOT IN (?,?)" with A
     * and C, which matches a cached B.
     */
    public static void cacheArray(Context context, ArrayList<Location> locations) throws InterruptedException {
        ArrayList<ContentValues> locationsValues = new ArrayList<>();
        ArrayList<String> locationUids = new ArrayList<>();

        StringBuilder locationsUids = new StringBuilder();
        locationsUids.append(Location.COLUMN_LOCATION_UID).append(" NOT IN (");
        for (Location location : locations) {
            locationsValues.add(location.toContentValues());
            locationUids.add(location.uid);
            locationsUids.append("?,");
        }
        // Replaces the trailing comma with the closing parenthesis. With an empty list it would
        // replace the opening one instead, so the callback skips the delete when there are no
        // uids.
        locationsUids.replace(locationsUids.length()-1, locationsUids.length(), ")");

        String[] locationsUidsExcluded = locationUids.toArray(new String[0]);

        // The semaphore starts with no permits, so the acquire at the end waits for the single
        // release from whichever callback ends the chain.
        Semaphore s = new Semaphore(0, true);
        new SqlTask(context) {
            @Override
            public final void onResult(JSONArray result) {
                if (locationUids.isEmpty()) {
                    s.release();
                } else {
                    new SqlTask(context) {
                        @Override
                        public final void onResult(JSONArray result) {
                            s.release();
                        }
                    }.execute("WritableDatabase", "Delete", TABLE_LOCATION,
                            locationsUids.toString(),
                            locationsUidsExcluded);
                }
            }
        }.execute("WritableDatabase", "InsertMulti", Location.TABLE_LOCATION, null,
                locationsValues,
                SQLiteDatabase.CONFLICT_FAIL,
                Location.COLUMN_LOCATION_UID + "=?",
                Location.COLUMN_LOCATION_UID);

        // Blocks the calling thread. An interrupt reaches the caller as InterruptedException.
        s.acquire();
    }

    @Override
    public String toString() {
        // The text form is the JSON built by toJSONObject.
        return toJSONObject().toString();
    }

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order of the Parcel constructor, and the two must stay in step.
     * Each boxed boolean becomes one byte: 0 for null, 1 for true, 2 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.volts);
        dest.writeString(this.timezone);
        dest.writeString(this.protectScheduleBegin);
        dest.writeString(this.protectScheduleEnd);
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
        dest.writeValue(this.accuracy);
        dest.writeByte((byte) (this.enter == null ? 0 : this.enter ? 1 : 2));
        dest.writeByte((byte) (this.defaultLocation == null ? 0 : this.defaultLocation ? 1 : 2));
        dest.writeByte((byte) (this.protectOnEnter == null ? 0 : this.protectOnEnter ? 1 : 2));
        dest.writeByte((byte) (this.protectOnExit == null ? 0 : this.protectOnExit ? 1 : 2));
        dest.writeByte((byte) (this.protectSchedule == null ? 0 : this.protectSchedule ? 1 : 2));
        dest.writeByte((byte) (this.protect == null ? 0 : this.protect ? 1 : 2));
        dest.writeValue(this.locId);
        dest.writeByte((byte) (this.shareData == null ? 0 : this.shareData ? 1 : 2));
        dest.writeByte((byte) (this.protectScheduleEnabled == null ? 0 : this.protectScheduleEnabled ? 1 : 2));
        dest.writeString(this.protectScheduleEnabledSince);
        dest.writeValue(this.firmwareUpdatesEnv);

        dest.writeString(this.customizationColor);
        dest.writeString(this.logo);

        dest.writeParcelable(this.features, flags);
        dest.writeParcelable(this.userSettings, flags);
        dest.writeParcelable(this.invitationSettings, flags);
        // The rooms go in as a typed array, which the constructor reads back with Room.CREATOR.
        dest.writeTypedArray(this.rooms, flags);
    }

    /**
     * Reads the fields in writeToParcel's order. Example: a byte 2 for enter becomes false, and 0
     * becomes null.
     */
    public Location(Parcel source) {
        this.uid = source.readString();
        this.name = source.readString();
        this.volts = source.readString();
        this.timezone = source.readString();
        this.protectScheduleBegin = source.readString();
        this.protectScheduleEnd = source.readString();
        this.lat = (Double) source.readValue(Double.class.getClassLoader());
        this.lng = (Double) source.readValue(Double.class.getClassLoader());
        this.accuracy = (Double) source.readValue(Double.class.getClassLoader());
        byte tmpEnter = source.readByte();
        this.enter = tmpEnter == 0 ? null : tmpEnter == 1;
        byte tmpDefaultLocation = source.readByte();
        this.defaultLocation = tmpDefaultLocation == 0 ? null : tmpDefaultLocation == 1;
        byte tmpProtectOnEnter = source.readByte();
        this.protectOnEnter = tmpProtectOnEnter == 0 ? null : tmpProtectOnEnter == 1;
        byte tmpProtectOnExit = source.readByte();
        this.protectOnExit = tmpProtectOnExit == 0 ? null : tmpProtectOnExit == 1;
        byte tmpProtectSchedule = source.readByte();
        this.protectSchedule = tmpProtectSchedule == 0 ? null : tmpProtectSchedule == 1;
        byte tmpProtect = source.readByte();
        this.protect = tmpProtect == 0 ? null : tmpProtect == 1;
        this.locId = (Integer) source.readValue(Integer.class.getClassLoader());
        byte tmpShareData = source.readByte();
        this.shareData = tmpShareData == 0 ? null : tmpShareData == 1;
        byte tmpProtectScheduleEnabled = source.readByte();
        this.protectScheduleEnabled = tmpProtectScheduleEnabled == 0 ? null : tmpProtectScheduleEnabled == 1;
        this.protectScheduleEnabledSince = source.readString();
        this.firmwareUpdatesEnv = (Integer) source.readValue(Integer.class.getClassLoader());

        this.customizationColor = source.readString();
        this.logo = source.readString();

        // The nested objects are read with their own class loaders and come back null if they were
        // written as null.
        this.features = source.readParcelable(Features.class.getClassLoader());
        this.userSettings = source.readParcelable(UserSettings.class.getClassLoader());
        this.invitationSettings = source.readParcelable(InvitationSettings.class.getClassLoader());
        this.rooms = source.createTypedArray(Room.CREATOR);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * Uses the first default_location row. It returns that location's customization color only
     * when the location exists, its hasCustomization flag is true and a color is stored; otherwise
     * it returns the grey_dark resource color. A stored color that Color.parseColor cannot read
     * makes it throw IllegalArgumentException.
     */
    public static int getCustomizationColor(Context context) {
        Location currentLocation = getLocation(context);
        int defaultColor = context.getColor(R.color.grey_dark);
        return  (currentLocation == null ||
                 currentLocation.features.hasCustomization == null ||
                 !currentLocation.features.hasCustomization ||
                 currentLocation.customizationColor == null)
                ? defaultColor
                : Color.parseColor(currentLocation.customizationColor);
    }

    //endregion

}
