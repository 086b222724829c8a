/*
 * Holds a user's profile and settings and converts them between JSON and database rows. Both
 * inputs go through parseJson: parse(Cursor) first copies every column into a JSONObject as a
 * string, so parseJson must accept flags and numbers given as text. toJson produces the reverse
 * map, writing flags as JSON booleans and leaving out nullable fields that are unset. parseJson
 * overwrites most fields, but several keep their old value when their key is absent.
 */
package com.sylemex.everoulibrary.model;

import android.database.Cursor;
import android.provider.BaseColumns;

import util.BoolParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount implements BaseColumns {
    public static final String COLUMN_USER_UID = "uid";
    public static final String COLUMN_USER_APIKEY = "apikey";
    public static final String COLUMN_USER_EMAIL = "email";
    public static final String COLUMN_USER_NAME = "name";
    public static final String COLUMN_USER_LAST_NAME = "last_name";
    public static final String COLUMN_USER_CURRENT_LOCATION = "current_location";
    public static final String COLUMN_USER_CURRENT_ROOM = "current_room";
    public static final String COLUMN_USER_BLUETOOTH_ID = "bluetooth_id";
    public static final String COLUMN_USER_SUPERUSER = "superuser";
    public static final String COLUMN_USER_EMAIL_VERIFIED = "email_verified";
    public static final String COLUMN_USER_TIMEZONE = "timezone";
    public static final String COLUMN_USER_LOCALE = "locale";
    public static final String COLUMN_USER_LAT = "lat";
    public static final String COLUMN_USER_LONG = "long";
    public static final String COLUMN_USER_ACCURACY = "accuracy";
    public static final String COLUMN_USER_LAST_LOGIN = "last_login";
    public static final String COLUMN_USER_MUTE_PROTECT = "mute_protect";
    public static final String COLUMN_USER_LAST_MODIFIED = "last_modified";
    public static final String COLUMN_USER_DEPRECATED = "deprecated";
    public static final String COLUMN_USER_LAST_BEACON_DETECTION_RESET = "last_beacon_detector_reset";
    public static final String COLUMN_USER_AVATAR = "avatar";
    public static final String COLUMN_USER_PHONE = "phone";
    public static final String COLUMN_USER_SAT = "sat";
    public static final String COLUMN_USER_SHARE_POSITION_ENABLED = "share_position_enabled";
    public static final String COLUMN_USER_ODOO_UID = "odoo_uid";
    public static final String COLUMN_USER_ODOO_EMAIL = "odoo_email";
    public static final String COLUMN_USER_ODOO_PASSWORD = "odoo_password";
    public static final String COLUMN_USER_ODOO_EMPLOYEE_ID = "odoo_employee_id";
    public static final String COLUMN_USER_IS_SHARING_WITH_USERS = "is_sharing_with_users";
    public static final String COLUMN_USER_REMOTE_ATTENDANCE = "remote_attendance";
    public static final String COLUMN_IS_DISABLED_PERMISSIONS_CHECK = "is_disabled_permissions_check";
    public static final String COLUMN_USER_PIN_CODE = "pin_code";
    public static final String COLUMN_USER_PIN_CODE_ENABLE = "pin_code_enable";
    public static final String COLUMN_USER_CLOCKIN_LEGAL_ID = "clockin_legal_id";
    public static final String COLUMN_USER_CLOCKIN_ADDITIONAL_INFO = "clockin_additional_info";
    public static final String COLUMN_USER_OPENING_PREFERENCE = "opening_preference";

    public String uid;
    public String apikey;
    public String email;
    public String name;
    public String lastName;
    public String currentLocation;
    public String currentRoom;
    public String bluetoothId;
    public boolean superuser;
    public boolean emailVerified;
    public String timezone;
    public String locale;
    /**
     * Primitive doubles: parseJson sets NaN when the key is missing or not a number, and toJson
     * leaves NaN values out.
     */
    public double lat;
    public double lng;
    public double accuracy;
    public long lastLogin;
    public boolean muteProtect;
    public String lastModified;
    public boolean deprecated;
    public String avatar;
    public String phone;
    public boolean sat;
    public boolean sharePositionEnabled;
    public boolean sharingWithUsers;
    /**
     * These boxed fields stay null until their key appears in the JSON, and toJson omits them
     * while null.
     */
    public Integer odooUid;
    public String odooEmail;
    public String odooPassword;
    public Integer odooEmployeeId;
    public Boolean remoteAttendance;
    public Boolean disabledPermissionsCheck;
    public String lastBeaconDetectorReset;
    public String pinCode;
    public boolean pinCodeEnable;
    public String clockinLegalId;
    public String clockinAdditionalInfo;
    public Boolean openingPreference;

    public UserAccount() {
    }

    /**
     * Each column becomes a value under its own name, read through getString, so numeric and flag
     * columns reach parseJson as text. If getString yields null for a column, JSONObject.put
     * removes the key, so that column is treated as absent.
     */
    public final void parse(Cursor c) {
        JSONObject userJsonObject = new JSONObject();
        for (int i = 0; i < c.getColumnCount(); i++) {
            try {
                userJsonObject.put(c.getColumnName(i), c.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        parseJson(userJsonObject);
    }

    /**
     * Requires uid; without it the method returns before touching any other field, so a failed
     * parse keeps the previous state. apikey is set only when present, so input without it keeps
     * the old key.
     */
    public void parseJson(JSONObject jsonObject) {
        try {
            this.uid = jsonObject.getString(COLUMN_USER_UID);
            if (jsonObject.has(COLUMN_USER_APIKEY)) {
                this.apikey = jsonObject.getString(COLUMN_USER_APIKEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optString gives an empty string for a missing key, so these string fields are
        // overwritten rather than kept.
        this.name = jsonObject.optString(COLUMN_USER_NAME);
        this.lastName = jsonObject.optString(COLUMN_USER_LAST_NAME);
        this.email = jsonObject.optString(COLUMN_USER_EMAIL);
        this.emailVerified = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_EMAIL_VERIFIED));
        this.avatar = jsonObject.optString(COLUMN_USER_AVATAR);
        this.currentLocation = jsonObject.optString(COLUMN_USER_CURRENT_LOCATION);
        this.currentRoom = jsonObject.optString(COLUMN_USER_CURRENT_ROOM);
        this.bluetoothId = jsonObject.optString(COLUMN_USER_BLUETOOTH_ID);
        this.superuser = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_SUPERUSER));
        this.timezone = jsonObject.optString(COLUMN_USER_TIMEZONE);
        this.locale = jsonObject.optString(COLUMN_USER_LOCALE);
        // A missing or non-numeric coordinate becomes NaN, which toJson later skips. A missing
        // lastLogin becomes 0.
        this.lat = jsonObject.optDouble(COLUMN_USER_LAT);
        this.lng = jsonObject.optDouble(COLUMN_USER_LONG);
        this.accuracy = jsonObject.optDouble(COLUMN_USER_ACCURACY);
        this.lastLogin = jsonObject.optLong(COLUMN_USER_LAST_LOGIN);
        this.muteProtect = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_MUTE_PROTECT));
        this.lastModified = jsonObject.optString(COLUMN_USER_LAST_MODIFIED);
        this.deprecated = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_DEPRECATED));
        this.phone = jsonObject.optString(COLUMN_USER_PHONE,"");
        this.sat = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_SAT));
        // The explicit "false" defaults make a missing key parse from the text false instead of
        // from an empty string.
        this.sharePositionEnabled = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_SHARE_POSITION_ENABLED, "false"));
        this.sharingWithUsers = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_IS_SHARING_WITH_USERS, "false"));
        // Each nullable field from here on is assigned only when its key exists, so input without
        // it keeps the earlier value. optInt turns a present but non-numeric value into 0.
        if (jsonObject.has(COLUMN_USER_ODOO_UID)) {
            this.odooUid = jsonObject.optInt(COLUMN_USER_ODOO_UID);
        }

        if (jsonObject.has(COLUMN_USER_ODOO_EMAIL)) {
            this.odooEmail = jsonObject.optString(COLUMN_USER_ODOO_EMAIL);
        }

        if (jsonObject.has(COLUMN_USER_ODOO_PASSWORD)) {
            this.odooPassword = jsonObject.optString(COLUMN_USER_ODOO_PASSWORD);
        }

        if (jsonObject.has(COLUMN_USER_ODOO_EMPLOYEE_ID)) {
            this.odooEmployeeId = jsonObject.optInt(COLUMN_USER_ODOO_EMPLOYEE_ID);
        }

        if (jsonObject.has(COLUMN_USER_REMOTE_ATTENDANCE)) {
            this.remoteAttendance = android.support.v4.media.SilentErrorListener.optBoolean(jsonObject, COLUMN_USER_REMOTE_ATTENDANCE);
        }

        if (jsonObject.has(COLUMN_USER_LAST_BEACON_DETECTION_RESET)) {
            this.lastBeaconDetectorReset = jsonObject.optString(COLUMN_USER_LAST_BEACON_DETECTION_RESET);
        }

        if (jsonObject.has(COLUMN_IS_DISABLED_PERMISSIONS_CHECK)) {
            this.disabledPermissionsCheck = BoolParser.parseBoolean(jsonObject.optString(COLUMN_IS_DISABLED_PERMISSIONS_CHECK, "false"));
        }

        // Unlike the fields above, pinCode and the two clockin strings are cleared to null when
        // their key is absent or holds JSON null.
        if (jsonObject.has(COLUMN_USER_PIN_CODE) && !jsonObject.isNull(COLUMN_USER_PIN_CODE)) {
            this.pinCode = jsonObject.optString(COLUMN_USER_PIN_CODE);
        } else {
            this.pinCode = null;
        }

        // pinCodeEnable is a primitive that changes only when a non-null value is present.
        // Otherwise it keeps its prior value, which is false for a new instance.
        if (jsonObject.has(COLUMN_USER_PIN_CODE_ENABLE) && !jsonObject.isNull(COLUMN_USER_PIN_CODE_ENABLE)) {
            this.pinCodeEnable = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_PIN_CODE_ENABLE));
        }
        if (jsonObject.has(COLUMN_USER_CLOCKIN_LEGAL_ID) && !jsonObject.isNull(COLUMN_USER_CLOCKIN_LEGAL_ID)) {
            this.clockinLegalId = jsonObject.optString(COLUMN_USER_CLOCKIN_LEGAL_ID);
        } else {
            this.clockinLegalId = null;
        }

        if (jsonObject.has(COLUMN_USER_CLOCKIN_ADDITIONAL_INFO) && !jsonObject.isNull(COLUMN_USER_CLOCKIN_ADDITIONAL_INFO)) {
            this.clockinAdditionalInfo = jsonObject.optString(COLUMN_USER_CLOCKIN_ADDITIONAL_INFO);
        } else {
            this.clockinAdditionalInfo = null;
        }

        if (jsonObject.has(COLUMN_USER_OPENING_PREFERENCE)) {
            this.openingPreference = BoolParser.parseBoolean(jsonObject.optString(COLUMN_USER_OPENING_PREFERENCE, "false"));
        }
    }

    /**
     * Writes the fields under the same keys parseJson reads, so the result can be parsed back.
     * org.json drops a key whose value is null, so unset strings such as apikey are simply absent.
     */
    public JSONObject toJson() {
        JSONObject j = new JSONObject();
        try {
            j.put(COLUMN_USER_UID, this.uid);
            j.put(COLUMN_USER_APIKEY, this.apikey);
            j.put(COLUMN_USER_NAME, this.name);
            j.put(COLUMN_USER_LAST_NAME, this.lastName);
            j.put(COLUMN_USER_EMAIL, this.email);
            j.put(COLUMN_USER_EMAIL_VERIFIED, this.emailVerified);
            j.put(COLUMN_USER_AVATAR, this.avatar);
            j.put(COLUMN_USER_CURRENT_LOCATION, this.currentLocation);
            j.put(COLUMN_USER_CURRENT_ROOM, this.currentRoom);
            j.put(COLUMN_USER_BLUETOOTH_ID, this.bluetoothId);
            j.put(COLUMN_USER_SUPERUSER, this.superuser);
            j.put(COLUMN_USER_TIMEZONE, this.timezone);
            j.put(COLUMN_USER_LOCALE, this.locale);

            // JSONObject.put rejects NaN with a JSONException. Without these checks, a missing
            // coordinate would end the try and drop every later key.
            if (!Double.isNaN(this.lat))
                j.put(COLUMN_USER_LAT, this.lat);
            if (!Double.isNaN(this.lng))
                j.put(COLUMN_USER_LONG, this.lng);
            if (!Double.isNaN(this.accuracy))
                j.put(COLUMN_USER_ACCURACY, this.accuracy);

            j.put(COLUMN_USER_LAST_LOGIN, this.lastLogin);
            j.put(COLUMN_USER_MUTE_PROTECT, this.muteProtect);
            j.put(COLUMN_USER_LAST_MODIFIED, this.lastModified);
            j.put(COLUMN_USER_DEPRECATED, this.deprecated);
            j.put(COLUMN_USER_PHONE, this.phone);
            j.put(COLUMN_USER_SAT, this.sat);
            j.put(COLUMN_USER_SHARE_POSITION_ENABLED, this.sharePositionEnabled);
            j.put(COLUMN_USER_IS_SHARING_WITH_USERS, this.sharingWithUsers);

            // Nullable fields are written only when set, matching parseJson, which assigns them
            // only when their key exists.
            if (this.odooUid != null) {
                j.put(COLUMN_USER_ODOO_UID, this.odooUid);
            }

            if (this.odooPassword != null) {
                j.put(COLUMN_USER_ODOO_PASSWORD, this.odooPassword);
            }

            if (this.odooEmployeeId != null) {
                j.put(COLUMN_USER_ODOO_EMPLOYEE_ID, this.odooEmployeeId);
            }

            if (this.odooEmail != null) {
                j.put(COLUMN_USER_ODOO_EMAIL, this.odooEmail);
            }

            if (this.remoteAttendance != null) {
                j.put(COLUMN_USER_REMOTE_ATTENDANCE, this.remoteAttendance);
            }

            if (this.lastBeaconDetectorReset != null) {
                j.put(COLUMN_USER_LAST_BEACON_DETECTION_RESET, this.lastBeaconDetectorReset);
            }

            if (this.disabledPermissionsCheck != null) {
                j.put(COLUMN_IS_DISABLED_PERMISSIONS_CHECK, this.disabledPermissionsCheck);
            }

            if (this.pinCode != null) {
                j.put(COLUMN_USER_PIN_CODE, this.pinCode);
            }

            // pinCodeEnable is always written. The two clockin strings are put directly, so a null
            // one leaves its key out.
            j.put(COLUMN_USER_PIN_CODE_ENABLE, this.pinCodeEnable);
            j.put(COLUMN_USER_CLOCKIN_LEGAL_ID, this.clockinLegalId);

            j.put(COLUMN_USER_CLOCKIN_ADDITIONAL_INFO, this.clockinAdditionalInfo);
            if (this.openingPreference != null) {
                j.put(COLUMN_USER_OPENING_PREFERENCE, this.openingPreference);
            }

        } catch (JSONException e) {
            // A JSONException stops the remaining puts, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return j;
    }
}
