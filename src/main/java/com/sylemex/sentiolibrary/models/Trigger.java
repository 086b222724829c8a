/*
 * Models an automation trigger and moves it between four forms: the API's JSON (fromJson and
 * toJsonObject, which hand each nested event and the action to its own fromJson and toJson), a row
 * of the quoted "trigger" table (toContentValues for writes, readFromCursor for reads through
 * CursorTrigger), an Android Parcel (writeToParcel, with each CREATOR building a named reader
 * class), and the icons and text shown in the UI. A trigger holds up to four event objects and one
 * Action; a parsed JSON object keeps only the events it carries, while a row keeps
 * event_device_uid plus a few localization and action columns. Writes go through save or
 * updateColumn, both holding MainApplication.lock around the database call. getStatus decides
 * whether the action executes, asks or is skipped, and runAsync hands the trigger to
 * AutomatedActionRunner on a new thread.
 */
package com.sylemex.sentiolibrary.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.zalnovel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.data.CursorTrigger;
import database.DatabaseHelper;
import database.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An automation of a location: one event (localization, time, device or protect) and the action
 * it runs. Stored in the "trigger" table (DatabaseHelper) and exchanged with the API as JSON.
 */
public class Trigger implements Parcelable {

    /**
     * Identity of the trigger: equals, hashCode, getTriggerByUid and updateColumn all key on it,
     * and a null uid makes a trigger equal only to itself.
     */
    public String uid;
    public String locUid;
    /**
     * Carried through JSON and the parcel but not written by toContentValues, so it does not
     * survive a database round trip.
     */
    public int operator;
    public String name;
    public String description;
    public LocalizationEvent localizationEvent;
    public TimeEvent timeEvent;
    public DeviceEvent deviceEvent;
    public ProtectEvent protectEvent;
    public Action action;
    /**
     * Defaults to true; when false, getStatus returns STATUS_IGNORE before making any other check.
     */
    public boolean enabled = true;
    public boolean remote;
    /**
     * Boxed so it can be unknown: the parcel keeps null apart from false (byte 0 against 2),
     * toJsonObject omits a null, and toContentValues stores a null as false.
     */
    public Boolean executed;
    /**
     * Lives only in JSON and the parcel; the database row has no column for it.
     */
    public boolean editPrevention;
    /**
     * The three times are written by now() as UTC text in yyyy-MM-dd HH:mm:ss form.
     */
    public String lastExecution;
    public String lastDetection;
    public String firstDetection;

    /**
     * A new trigger starts with an empty event of each kind and an empty action; callers null the
     * events they do not use.
     */
    public Trigger() {
        // fromJson later nulls all four events and rebuilds only those the JSON carries, while
        // readFromCursor nulls the time, device and protect events, so these empty defaults rarely
        // all survive.
        this.localizationEvent = new LocalizationEvent();
        this.timeEvent = new TimeEvent();
        this.deviceEvent = new DeviceEvent();
        this.protectEvent = new ProtectEvent();
        this.action = new Action();
    }

    /* ************************************************************************************
     * Lookups
     */

    /** Triggers of the API's JSON array. */
    public static ArrayList<Trigger> fromJsonArray(JSONArray array) {
        // A null array gives an empty list, not null, and entries that are not JSON objects are
        // skipped, so the list can be shorter than the array; each kept entry starts from a fresh
        // Trigger, with its empty Action, before fromJson overlays it.
        ArrayList<Trigger> triggers = new ArrayList<>();
        if (array == null)
            return triggers;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null)
                continue;
            Trigger trigger = new Trigger();
            trigger.fromJson(json);
            triggers.add(trigger);
        }
        return triggers;
    }

    /** The stored trigger with this uid, or null. */
    public static Trigger getTriggerByUid(Context context, String uid) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // The table name is quoted because TRIGGER is an SQL keyword; the limit of "1" means at
        // most one row comes back.
        Cursor cursor = db.query("\"trigger\"", null, "uid=?", new String[]{uid}, null, null, null, "1");
        // The cursor is closed in finally after the CursorTrigger is built from its current row,
        // on both the found and the not-found path.
        try {
            return cursor.moveToFirst() ? new CursorTrigger(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Stored triggers whose event is the localization of the device with this Bluetooth id. */
    public static ArrayList<Trigger> getTriggersForDevice(Context context, String bluetoothId) {
        ArrayList<Trigger> triggers = new ArrayList<>();
        ArrayList<String> uids = new ArrayList<>();
        // Several devices can share one Bluetooth id, so the uid of every matching device goes
        // into the IN list.
        for (Device device : Device.getDevicesByBluetoothId(context, bluetoothId))
            uids.add(device.uid);
        // Returning early avoids building "IN ()", which is not valid SQL; no matching devices
        // means no triggers.
        if (uids.isEmpty())
            return triggers;
        StringBuilder where = new StringBuilder("event_device_uid IN (");
        // One placeholder per uid: three uids give event_device_uid IN (?,?,?), bound in the same
        // order as the uids list.
        for (int i = 0; i < uids.size(); i++)
            where.append(i == 0 ? "?" : ",?");
        where.append(")");
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // No orderBy is given, so the list follows whatever order SQLite returns the rows in.
        Cursor cursor = db.query("\"trigger\"", null, where.toString(), uids.toArray(new String[0]), null, null, null);
        try {
            while (cursor.moveToNext())
                triggers.add(new CursorTrigger(cursor));
        } finally {
            cursor.close();
        }
        return triggers;
    }

    /** The first stored trigger whose event is this device, or null. */
    public static CursorTrigger getForDevice(Context context, Device device) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // With no orderBy, when several triggers watch the device, which one counts as first is
        // whichever row SQLite yields first.
        Cursor cursor = db.query("\"trigger\"", null, "event_device_uid=?", new String[]{device.uid}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? new CursorTrigger(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** As getForDevice, as a plain Trigger. */
    public static Trigger forDevice(Context context, Device device) {
        // The CursorTrigger is returned widened to Trigger, and a null result passes through
        // unchanged.
        return getForDevice(context, device);
    }

    /* ************************************************************************************
     * Database row
     */

    /**
     * Fills the fields kept in a "trigger" row: a localization trigger on event_device_uid whose
     * action_type column holds the localization action and status the action's state. The other
     * event kinds are not stored, so they are cleared.
     */
    public void readFromCursor(Cursor c) {
        // The instance's existing localization event and action are reused rather than replaced,
        // so fields of theirs with no column, or with a NULL column, keep their current values.
        this.timeEvent = null;
        this.deviceEvent = null;
        this.protectEvent = null;
        if (this.localizationEvent == null)
            this.localizationEvent = new LocalizationEvent();
        if (this.action == null)
            this.action = new Action();
        // Columns are matched by name, not position, so the projection's order does not matter and
        // unknown columns fall through to default.
        for (String cn : c.getColumnNames()) {
            int i = c.getColumnIndex(cn);
            // SQL NULL columns are skipped, so the matching field keeps the value it had before
            // the read, which for a fresh object is its declared default.
            if (i < 0 || c.isNull(i))
                continue;
            switch (cn) {
                case "uid": this.uid = c.getString(i); break;
                case "loc_uid": this.locUid = c.getString(i); break;
                case "name": this.name = c.getString(i); break;
                // A boolean reads as true for "1" or any-case "true", and as false for anything
                // else, "0" included; the integer 1 that toContentValues stores and the "1" that
                // markExecuted writes both read back as true.
                case "enabled": this.enabled = "true".equalsIgnoreCase(c.getString(i)) || "1".equals(c.getString(i)); break;
                case "remote": this.remote = "true".equalsIgnoreCase(c.getString(i)) || "1".equals(c.getString(i)); break;
                // Unlike enabled and remote, executed is boxed, so a NULL column leaves it as it
                // was, possibly null.
                case "executed": this.executed = "true".equalsIgnoreCase(c.getString(i)) || "1".equals(c.getString(i)); break;
                case "last_execution": this.lastExecution = c.getString(i); break;
                case "last_detection": this.lastDetection = c.getString(i); break;
                case "first_detection": this.firstDetection = c.getString(i); break;
                // A non-null device uid forces the target type to DEVICE; a row without one keeps
                // the event's current target type.
                case "event_device_uid":
                    if (this.localizationEvent == null)
                        this.localizationEvent = new LocalizationEvent();
                    this.localizationEvent.deviceUid = c.getString(i);
                    this.localizationEvent.targetType = LocalizationEvent.TargetType.DEVICE;
                    break;
                case "user_type":
                    if (this.localizationEvent == null)
                        this.localizationEvent = new LocalizationEvent();
                    // fromCode turns an unknown code into "NONE", so the valueOf call always
                    // receives a valid constant name.
                    this.localizationEvent.userType = LocalizationEvent.UserType.valueOf(LocalizationEvent.UserType.fromCode(c.getInt(i)));
                    break;
                case "status":
                    // The status column feeds the Action, not the event; the action is non-null
                    // here because it is created before the loop if missing.
                    this.action.status = c.getInt(i);
                    break;
                case "action_type":
                    // localizationEvent cannot be null here because it is created before the loop
                    // and nothing in the loop nulls it; unknown codes become ENTER through
                    // fromCode.
                    this.localizationEvent.action = LocalizationEvent.LocalizationAction.valueOf(LocalizationEvent.LocalizationAction.fromCode(c.getInt(i)));
                    break;
                case "action_device_uid":
                    if (this.action == null)
                        this.action = new Action();
                    this.action.deviceUid = c.getString(i);
                    break;
                case "action_device_type":
                    if (this.action == null)
                        this.action = new Action();
                    // The stored number is turned into a constant by Device.DeviceType.nameForCode
                    // and then valueOf, the reverse of the code that toContentValues writes.
                    this.action.deviceType = Device.DeviceType.valueOf(Device.DeviceType.nameForCode(c.getInt(i)));
                    break;
                default:
                    break;
            }
        }
    }

    /** The "trigger" row of this trigger. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("loc_uid", locUid);
        values.put("name", name);
        // Booleans as the other writers store them (1/0), which the beacon scan's SQL tests.
        values.put("enabled", enabled);
        values.put("remote", remote);
        // A null executed is stored as false, so the difference between null and false is lost on
        // a database round trip.
        values.put("executed", executed != null && executed);
        values.put("last_execution", lastExecution);
        values.put("last_detection", lastDetection);
        values.put("first_detection", firstDetection);
        // Only one event reaches the row: a localization event wins, a device event supplies
        // event_device_uid only when there is no localization event, and time and protect events
        // have no columns.
        if (localizationEvent != null) {
            values.put("event_device_uid", localizationEvent.deviceUid);
            // A missing user type is stored as 0, the NONE code, and a missing localization action
            // as SQL NULL, which readFromCursor then skips.
            values.put("user_type", localizationEvent.userType != null ? localizationEvent.userType.code : 0);
            values.put("action_type", localizationEvent.action != null ? localizationEvent.action.code : null);
        } else if (deviceEvent != null) {
            values.put("event_device_uid", deviceEvent.deviceUid);
        }
        // With no action, the status and action columns are left out of the values, so a replacing
        // save gives them the table's defaults in the new row.
        if (action != null) {
            values.put("status", action.status);
            values.put("action_device_uid", action.deviceUid);
            // Device types are stored by numeric code, the same code that readFromCursor passes to
            // nameForCode.
            values.put("action_device_type", action.deviceType != null ? action.deviceType.code : null);
        }
        return values;
    }

    /** Stores this trigger (replacing its row). */
    public void save(Context context) {
        // acquire sits outside the inner try, so release runs only after a successful acquire; if
        // acquire is interrupted, nothing is written and the exception is only printed.
        try {
            MainApplication.lock.acquire();
            try {
                // With CONFLICT_REPLACE, a row that conflicts under the table's constraints is
                // deleted and the full row inserted again, so columns left out of toContentValues
                // are not carried over from the old row.
                DatabaseHelper.getInstance(context).getWritableDatabase()
                        .insertWithOnConflict("\"trigger\"", null, toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one text column on the row whose uid matches this trigger's uid, under the same lock
     * and interrupt handling as save; a uid with no row changes nothing and raises no error.
     */
    private void updateColumn(Context context, String column, String value) {
        try {
            MainApplication.lock.acquire();
            try {
                ContentValues values = new ContentValues();
                // The value goes in as a string; the "1" that markExecuted writes this way still
                // passes readFromCursor's "1" test.
                values.put(column, value);
                DatabaseHelper.getInstance(context).getWritableDatabase()
                        .update("\"trigger\"", values, "uid=?", new String[]{uid});
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared between threads;
     * Locale.ROOT keeps ASCII digits whatever the device locale, and both formatter and calendar
     * use UTC, so the text does not depend on the device time zone.
     */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("utc"));
        return format.format(Calendar.getInstance(TimeZone.getTimeZone("utc")).getTime());
    }

    /** Records that the trigger ran now. */
    public void markExecuted(Context context) {
        // The fields are set before the writes, so the in-memory trigger shows the run even when a
        // write is skipped on interrupt; the two columns are written by two separately locked
        // updates, not one transaction.
        this.executed = true;
        this.lastExecution = now();
        // Once executed is true, getStatus returns STATUS_IGNORE for an ENTER_FIRST_TIME
        // localization trigger.
        updateColumn(context, "executed", "1");
        updateColumn(context, "last_execution", lastExecution);
    }

    /** Records the first detection of the event (the start of a stay). */
    public void markFirstDetection(Context context) {
        this.firstDetection = now();
        updateColumn(context, "first_detection", firstDetection);
    }

    /** Records the latest detection of the event. */
    public void markLastDetection(Context context) {
        // Each mark overwrites its column with the current UTC time; first and last detection are
        // set independently, and nothing in this class clears either.
        this.lastDetection = now();
        updateColumn(context, "last_detection", lastDetection);
    }

    /* ************************************************************************************
     * Running
     */

    /** Values of getStatus (util.ActionType int-enum, ordinal + 1). */
    public static final int STATUS_EXECUTE = 1;
    public static final int STATUS_ASK = 2;
    public static final int STATUS_IGNORE = 3;
    public static final int STATUS_IGNORE_SETTING = 4;
    public static final int STATUS_NO_USAGES_REMAINING = 5;

    /**
     * Whether the action should run now: ignored when the trigger is disabled or a first-time
     * trigger already ran; asked when the action's device asks always; refused when its usages
     * ran out; else executed.
     */
    public int getStatus(Context context) {
        // The checks run in a fixed order and the first match wins: disabled, spent first-time
        // entry, no usages left, ask always, otherwise execute.
        if (!enabled)
            return STATUS_IGNORE;
        // executed is boxed, so both null and false let a first-time trigger run; only a stored
        // true stops it.
        if (localizationEvent != null && localizationEvent.action == LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME
                && executed != null && executed)
            return STATUS_IGNORE;
        // A device already attached to the action is used as it is, otherwise it is looked up by
        // deviceUid; with no action or no device, only the first two checks can stop the run.
        Device device = action != null ? (action.device != null ? action.device : Device.getDevice(context, action.deviceUid)) : null;
        if (device != null) {
            // The usage check comes before the ask check: a device with 0 usages left and
            // ask-always set gives STATUS_NO_USAGES_REMAINING, not STATUS_ASK. A null count skips
            // this check, and a count of 1 passes it.
            if (device.accessUsageCount != null && device.accessUsageCount <= 0)
                return STATUS_NO_USAGES_REMAINING;
            if (device.accessTypeAskAlways != null && device.accessTypeAskAlways)
                return STATUS_ASK;
        }
        return STATUS_EXECUTE;
    }

    /** As getStatus. */
    public int check(Context context) {
        // Gives the same result as getStatus, with no extra effect.
        return getStatus(context);
    }

    /** Runs the action on its own thread (AutomatedActionRunner). */
    public void runAsync(final Context context) {
        // Each call starts its own thread, so two calls can run the same trigger at once; the
        // caller returns at once and receives no result.
        final Trigger trigger = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any Exception from the runner is caught and printed, so a failing action
                    // never reaches the caller; an Error still ends the thread.
                    app.requests.AutomatedActionRunner.getInstance(context).executeAction(trigger);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Records the execution; a trigger of the first entry stays spent until the user leaves.
     */
    public void markExecutionAndSchedule(Context context) {
        // Only markExecuted runs here; setting executed is what makes getStatus skip an
        // ENTER_FIRST_TIME trigger from then on.
        markExecuted(context);
    }

    /* ************************************************************************************
     * JSON
     */

    /** Fills the trigger from the API's JSON object; returns true when it carried a uid. */
    public boolean fromJson(JSONObject json) {
        // A null object changes nothing and returns false.
        if (json == null)
            return false;
        // Keys missing from the object keep the trigger's current values, so for the scalar fields
        // fromJson overlays rather than resets.
        this.uid = json.has("uid") ? json.optString("uid") : this.uid;
        this.locUid = json.has("loc_uid") ? json.optString("loc_uid") : this.locUid;
        this.operator = json.optInt("operator", this.operator);
        this.name = json.has("name") ? json.optString("name") : this.name;
        this.description = json.has("description") ? json.optString("description") : this.description;
        this.enabled = json.optBoolean("enabled", this.enabled);
        this.remote = json.optBoolean("remote", this.remote);
        // An absent or JSON-null executed leaves the boxed field as it is; only a present value
        // sets it.
        if (json.has("executed") && !json.isNull("executed"))
            this.executed = json.optBoolean("executed");
        this.editPrevention = json.optBoolean("edit_prevention", this.editPrevention);
        // These three go through optString, which turns an explicit JSON null into a Java null,
        // while a missing key keeps the old value.
        this.lastExecution = optString(json, "last_execution", this.lastExecution);
        this.lastDetection = optString(json, "last_detection", this.lastDetection);
        this.firstDetection = optString(json, "first_detection", this.firstDetection);
        // The object carries only the event the trigger has; the other kinds end up null.
        JSONObject item;
        // Resetting before the reads means a second parse drops events held from earlier; the
        // action is not reset this way.
        this.localizationEvent = null;
        this.timeEvent = null;
        this.deviceEvent = null;
        this.protectEvent = null;
        if ((item = json.optJSONObject("localization_event")) != null) {
            this.localizationEvent = new LocalizationEvent();
            this.localizationEvent.fromJson(item);
        }
        if ((item = json.optJSONObject("time_event")) != null) {
            this.timeEvent = new TimeEvent();
            this.timeEvent.fromJson(item);
        }
        if ((item = json.optJSONObject("device_event")) != null) {
            this.deviceEvent = new DeviceEvent();
            this.deviceEvent.fromJson(item);
        }
        if ((item = json.optJSONObject("protect_event")) != null) {
            this.protectEvent = new ProtectEvent();
            this.protectEvent.fromJson(item);
        }
        // When "action" is absent or not an object, the current Action is kept, which after the
        // constructor is an empty one.
        if ((item = json.optJSONObject("action")) != null) {
            this.action = new Action();
            this.action.fromJson(item);
        }
        // True whenever the uid key exists, even when its value is JSON null.
        return json.has("uid");
    }

    /** The API's JSON object for this trigger. */
    public JSONObject toJsonObject() throws JSONException {
        // org.json's put with a null value removes the key, so null strings such as an unset name
        // are left out, and fromJson reading this back keeps its own current values for them.
        JSONObject json = new JSONObject();
        {
            json.put("uid", uid);
            json.put("loc_uid", locUid);
            json.put("operator", operator);
            json.put("name", name);
            json.put("description", description);
            json.put("enabled", enabled);
            json.put("remote", remote);
            // A null executed is left out rather than written as false, which keeps its three
            // states across JSON.
            if (executed != null)
                json.put("executed", executed.booleanValue());
            json.put("edit_prevention", editPrevention);
            json.put("last_execution", lastExecution);
            json.put("last_detection", lastDetection);
            json.put("first_detection", firstDetection);
            // Each event is nested only when present, matching fromJson, which rebuilds just the
            // nested objects it finds.
            if (localizationEvent != null)
                json.put("localization_event", localizationEvent.toJson());
            if (timeEvent != null)
                json.put("time_event", timeEvent.toJson());
            if (deviceEvent != null)
                json.put("device_event", deviceEvent.toJson());
            if (protectEvent != null)
                json.put("protect_event", protectEvent.toJson());
            if (action != null)
                json.put("action", action.toJson());
        }
        return json;
    }

    /**
     * Three cases: an absent key gives the fallback, a key holding JSON null gives null, and any
     * other value gives its string form. Example: {"end":null} with fallback "08:00" gives null,
     * while {} gives "08:00".
     */
    static String optString(JSONObject json, String key, String fallback) {
        if (!json.has(key))
            return fallback;
        return json.isNull(key) ? null : json.optString(key);
    }

    /* ************************************************************************************
     * Presentation
     */

    /** Icon of the trigger's event. */
    public int getIconResId() {
        // The first present event decides, in the order localization, time, device; a device event
        // with no type, a protect event, or no event at all falls through to the security icon.
        if (localizationEvent != null)
            return localizationEvent.getIconResId();
        if (timeEvent != null)
            return R.drawable.icon_timer;
        if (deviceEvent != null && deviceEvent.deviceType != null)
            return Device.getDeviceIcon(deviceEvent.deviceType);
        return R.drawable.category_security;
    }

    /** Text of the trigger's event: the place or device watched, or the moment. */
    public String getDescription(Context context) {
        // A non-empty description always wins; an empty string counts as none.
        if (description != null && !description.isEmpty())
            return description;
        if (localizationEvent != null) {
            // A localization event shows the watched device's name, or the trigger name when no
            // device uid is set, as for room and location targets.
            if (localizationEvent.deviceUid != null)
                return Device.getDeviceName(context, localizationEvent.deviceUid);
            return name != null ? name : "";
        }
        // A time event shows its begin text, else its UTC time, else an empty string, returned as
        // stored and not formatted.
        if (timeEvent != null)
            return timeEvent.begin != null ? timeEvent.begin : (timeEvent.utcTime != null ? timeEvent.utcTime : "");
        if (deviceEvent != null)
            return Device.getDeviceName(context, deviceEvent.deviceUid);
        return name != null ? name : "";
    }

    /** Text of what the trigger does: the action's device and what is done to it. */
    public String getActionDescription(Context context) {
        // No action gives an empty string instead of null, so the result can be shown directly.
        if (action == null)
            return "";
        return action.getDescription(context);
    }

    /** One trigger of the server, whichever copy (a parcelled result, a list row): same uid. */
    @Override
    public boolean equals(Object other) {
        // Fields other than uid are ignored, so a parcelled copy and a cursor copy with the same
        // uid are equal even when their other fields differ; a null uid equals only the same
        // object.
        return other == this || (other instanceof Trigger && uid != null && uid.equals(((Trigger) other).uid));
    }

    @Override
    public int hashCode() {
        // Null uids hash to 0, which stays consistent with equals because such triggers equal only
        // themselves.
        return uid != null ? uid.hashCode() : 0;
    }

    @Override
    public String toString() {
        try {
            // toJsonObject can throw, for example on a NaN or infinite temperature in a device
            // event, since org.json rejects such doubles; then only the uid is shown.
            return toJsonObject().toString();
        } catch (JSONException e) {
            return "Trigger " + uid;
        }
    }

    /* ************************************************************************************
     * Parcelable
     */

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as ScheduleTrigger(Parcel) reads.
        dest.writeString(uid);
        dest.writeString(locUid);
        dest.writeInt(operator);
        dest.writeString(name);
        dest.writeString(description);
        // Events and the action go in as nested parcelables, each read back by its own CREATOR;
        // writeParcelable records a null marker for an absent one.
        dest.writeParcelable(localizationEvent, flags);
        dest.writeParcelable(timeEvent, flags);
        dest.writeParcelable(deviceEvent, flags);
        dest.writeParcelable(protectEvent, flags);
        dest.writeParcelable(action, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (remote ? 1 : 0));
        // One byte holds three states: null as 0, true as 1, false as 2. Example: false writes 2,
        // so the reader must tell 2 from 1 rather than treat any non-zero byte as true.
        dest.writeByte((byte) (executed == null ? 0 : executed ? 1 : 2));
        dest.writeByte((byte) (editPrevention ? 1 : 0));
        dest.writeString(lastExecution);
        dest.writeString(lastDetection);
        dest.writeString(firstDetection);
    }

    /**
     * Reading builds a ScheduleTrigger, which the return type requires to be a Trigger, and it
     * must read the fields in writeToParcel's order.
     */
    public static final Creator<Trigger> CREATOR = new Creator<Trigger>() {
        @Override
        public Trigger createFromParcel(Parcel source) {
            return new ScheduleTrigger(source);
        }

        @Override
        public Trigger[] newArray(int size) {
            return new Trigger[size];
        }
    };

    /* ************************************************************************************
     * Events
     */

    /** Base of the events a trigger can wait for. */
    public abstract static class Event implements Parcelable {

        /** Checks the event is complete enough to be saved. */
        public void validate(Context context) throws InvalidTriggerEventException {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** An event missing what it needs. */
        public static class InvalidTriggerEventException extends Exception {
            public InvalidTriggerEventException() {
            }

            public InvalidTriggerEventException(String message) {
                super(message);
            }
        }
    }

    /** A user arriving at, leaving or staying near a location, room or device. */
    public static class LocalizationEvent extends Event {
        public String bluetoothId;
        /**
         * reserved1 and reserved2 travel only in the parcel; JSON and the database row ignore
         * them.
         */
        public int reserved1;
        public int reserved2;
        /**
         * Defaults: a location target, the current user (ME) and ENTER; fromJson keeps them when
         * the keys are missing.
         */
        public TargetType targetType = TargetType.LOCATION;
        public UserType userType = UserType.ME;
        public String roomUid;
        public String deviceUid;
        public String userUid;
        public boolean remote;
        public LocalizationAction action = LocalizationAction.ENTER;

        public LocalizationEvent() {
        }

        @Override
        public void validate(Context context) throws InvalidTriggerEventException {
            // A device target needs a device uid and a user type of OTHER needs a user uid, empty
            // strings failing like null. The device check runs first, so an event missing both
            // throws NoDeviceSelectedException.
            if (targetType == TargetType.DEVICE && (deviceUid == null || deviceUid.isEmpty()))
                throw new NoDeviceSelectedException();
            if (userType == UserType.OTHER && (userUid == null || userUid.isEmpty()))
                throw new NoUserSelectedException();
        }

        public int getIconResId() {
            // Only device targets get the beacon icon; location, room and unknown targets share
            // the enter icon.
            switch (targetType) {
                case DEVICE:
                    return R.drawable.icon_beacon;
                default:
                    return R.drawable.icon_location_enter;
            }
        }

        public void fromJson(JSONObject json) {
            this.bluetoothId = optString(json, "bluetooth_id", bluetoothId);
            // Codes, not ordinals, are read here: an unknown target_type becomes UNKNOWN, an
            // unknown user_type NONE and an unknown action ENTER, so bad codes never make parsing
            // throw.
            this.targetType = TargetType.fromCode(json.optInt("target_type", targetType.code));
            this.userType = UserType.valueOf(UserType.fromCode(json.optInt("user_type", userType.code)));
            this.roomUid = optString(json, "room_uid", roomUid);
            this.deviceUid = optString(json, "device_uid", deviceUid);
            this.userUid = optString(json, "user_uid", userUid);
            this.remote = json.optBoolean("remote", remote);
            this.action = LocalizationAction.valueOf(LocalizationAction.fromCode(json.optInt("action", action.code)));
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("bluetooth_id", bluetoothId);
            json.put("target_type", targetType.code);
            json.put("user_type", userType.code);
            json.put("room_uid", roomUid);
            json.put("device_uid", deviceUid);
            json.put("user_uid", userUid);
            json.put("remote", remote);
            json.put("action", action.code);
            return json;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as LocalizationTrigger(Parcel) reads.
            dest.writeString(bluetoothId);
            dest.writeInt(reserved1);
            dest.writeInt(reserved2);
            // The enums are parcelled by code here, unlike TimeEvent, DeviceEvent and Action,
            // which parcel enum names.
            dest.writeInt(targetType.code);
            dest.writeInt(userType.code);
            dest.writeString(roomUid);
            dest.writeString(deviceUid);
            dest.writeString(userUid);
            dest.writeByte((byte) (remote ? 1 : 0));
            dest.writeInt(action.code);
        }

        /**
         * createFromParcel builds a LocalizationTrigger, which must read fields in the order
         * writeToParcel above writes them.
         */
        public static final Creator<LocalizationEvent> CREATOR = new Creator<LocalizationEvent>() {
            @Override
            public LocalizationEvent createFromParcel(Parcel source) {
                return new LocalizationTrigger(source);
            }

            @Override
            public LocalizationEvent[] newArray(int size) {
                return new LocalizationEvent[size];
            }
        };

        /**
         * JSON and the parcel carry these codes, not ordinals, so constants can be reordered but
         * each code must stay fixed.
         */
        public enum TargetType {
            UNKNOWN(0),
            LOCATION(1),
            ROOM(2),
            DEVICE(3);

            public final int code;

            TargetType(int code) {
                this.code = code;
            }

            /**
             * Unlike UserType and LocalizationAction, this returns the constant itself, with
             * UNKNOWN for any unlisted code.
             */
            public static TargetType fromCode(int code) {
                for (TargetType t : values()) {
                    if (t.code == code)
                        return t;
                }
                return UNKNOWN;
            }
        }

        /**
         * JSON, the parcel and the database row all use these codes, and toContentValues stores 0
         * (NONE) when the type is null.
         */
        public enum UserType {
            NONE(0),
            ME(1),
            SOMEONE(2),
            OTHER(3);

            public final int code;

            UserType(int code) {
                this.code = code;
            }

            /** Name of the constant with this code; "NONE" when none has it. */
            public static String fromCode(int code) {
                for (UserType t : values()) {
                    if (t.code == code)
                        return t.name();
                }
                return "NONE";
            }
        }

        /**
         * ENTER_FIRST_TIME is the one action getStatus treats specially: once executed is true, it
         * is ignored.
         */
        public enum LocalizationAction {
            ENTER(0),
            EXIT(1),
            ARRIVING(2),
            LEAVING(3),
            ENTER_FIRST_TIME(4),
            APPROACH(5),
            CONTACT(6);

            public final int code;

            LocalizationAction(int code) {
                this.code = code;
            }

            /** Name of the constant with this code; "ENTER" when none has it. */
            public static String fromCode(int code) {
                for (LocalizationAction a : values()) {
                    if (a.code == code)
                        return a.name();
                }
                return "ENTER";
            }
        }

        /**
         * Thrown by validate when a device target has no device uid.
         */
        public static class NoDeviceSelectedException extends InvalidTriggerEventException {
        }

        /**
         * Thrown by validate when a user type of OTHER has no user uid.
         */
        public static class NoUserSelectedException extends InvalidTriggerEventException {
        }
    }

    /** A moment: a time (or sunrise/sunset) on some weekdays, or once. */
    public static class TimeEvent extends Event {
        /**
         * Defaults: a recurring clock time with no sunrise or sunset reference and no weekday, so
         * a fresh recurring event fails validate until a day is set.
         */
        public PeriodType periodType = PeriodType.RECURRENT;
        public BeginReference eventType = BeginReference.NONE;
        public EventKind type = EventKind.TIME;
        public boolean monday;
        public boolean tuesday;
        public boolean wednesday;
        public boolean thursday;
        public boolean friday;
        public boolean saturday;
        public boolean sunday;
        /**
         * begin, end, datetime and utcTime are kept as the strings received; nothing in this class
         * parses or checks them.
         */
        public String begin;
        public String end;
        public String datetime;
        public String utcTime;

        public TimeEvent() {
        }

        @Override
        public void validate(Context context) throws InvalidTriggerEventException {
            // Only recurring events need a weekday; a TEMPORARY event passes with none.
            if (periodType == PeriodType.RECURRENT
                    && !(monday || tuesday || wednesday || thursday || friday || saturday || sunday))
                throw new NoDaySelectedException();
        }

        public void fromJson(JSONObject json) {
            // Enums are read by ordinal and clamped, so an out-of-range value falls back to the
            // first constant. Example: period_type 5 gives clamp(5, 2) = 0, that is RECURRENT.
            this.periodType = PeriodType.values()[clamp(json.optInt("period_type", periodType.ordinal()), PeriodType.values().length)];
            this.eventType = BeginReference.values()[clamp(json.optInt("event_type", eventType.ordinal()), BeginReference.values().length)];
            this.type = EventKind.values()[clamp(json.optInt("type", type.ordinal()), EventKind.values().length)];
            this.monday = json.optBoolean("monday", monday);
            this.tuesday = json.optBoolean("tuesday", tuesday);
            this.wednesday = json.optBoolean("wednesday", wednesday);
            this.thursday = json.optBoolean("thursday", thursday);
            this.friday = json.optBoolean("friday", friday);
            this.saturday = json.optBoolean("saturday", saturday);
            this.sunday = json.optBoolean("sunday", sunday);
            this.begin = optString(json, "begin", begin);
            this.end = optString(json, "end", end);
            this.datetime = optString(json, "datetime", datetime);
            this.utcTime = optString(json, "utc_time", utcTime);
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // Ordinals are written, so reordering or inserting constants in these enums changes
            // what stored JSON means.
            json.put("period_type", periodType.ordinal());
            json.put("event_type", eventType.ordinal());
            json.put("type", type.ordinal());
            json.put("monday", monday);
            json.put("tuesday", tuesday);
            json.put("wednesday", wednesday);
            json.put("thursday", thursday);
            json.put("friday", friday);
            json.put("saturday", saturday);
            json.put("sunday", sunday);
            json.put("begin", begin);
            json.put("end", end);
            json.put("datetime", datetime);
            json.put("utc_time", utcTime);
            return json;
        }

        /**
         * The parcel carries enum names instead, so the reader depends on the names staying the
         * same, not on their order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as ParcelTimeEvent(Parcel) reads.
            dest.writeString(periodType.name());
            dest.writeString(eventType.name());
            dest.writeString(type.name());
            dest.writeByte((byte) (monday ? 1 : 0));
            dest.writeByte((byte) (tuesday ? 1 : 0));
            dest.writeByte((byte) (wednesday ? 1 : 0));
            dest.writeByte((byte) (thursday ? 1 : 0));
            dest.writeByte((byte) (friday ? 1 : 0));
            dest.writeByte((byte) (saturday ? 1 : 0));
            dest.writeByte((byte) (sunday ? 1 : 0));
            dest.writeString(begin);
            dest.writeString(end);
            dest.writeString(datetime);
            dest.writeString(utcTime);
        }

        /**
         * Reading builds a ParcelTimeEvent, which must follow writeToParcel's order.
         */
        public static final Creator<TimeEvent> CREATOR = new Creator<TimeEvent>() {
            @Override
            public TimeEvent createFromParcel(Parcel source) {
                return new ParcelTimeEvent(source);
            }

            @Override
            public TimeEvent[] newArray(int size) {
                return new TimeEvent[size];
            }
        };

        /**
         * RECURRENT is the only period for which validate requires a weekday.
         */
        public enum PeriodType {
            RECURRENT,
            TEMPORARY
        }

        public enum BeginReference {
            NONE,
            SUNRISE,
            SUNSET
        }

        /** Whether the moment is a clock time or a timer running from the event. */
        public enum EventKind {
            TIME,
            TIMER
        }

        public static class NoDaySelectedException extends InvalidTriggerEventException {
        }
    }

    /** A device reporting a state, a temperature or a humidity. */
    public static class DeviceEvent extends Event {
        /**
         * Defaults: no device type, a device rather than a brain event, and an EQUAL comparison.
         */
        public Device.DeviceType deviceType = Device.DeviceType.NO_DEVICE;
        public int reserved1;
        public int reserved2;
        public String bluetoothId;
        public DeviceEventType type = DeviceEventType.DEVICE;
        public String roomUid;
        public String deviceUid;
        public int status;
        /**
         * Both default to 0.0; a NaN or infinite value makes toJson throw JSONException.
         */
        public double temperature;
        public double humidity;
        public ComparisonOperator operator = ComparisonOperator.EQUAL;
        public int aggregator;

        public DeviceEvent() {
        }

        /**
         * Copies the builder field by field, its eventCode becoming status; the reserved fields
         * stay 0.
         */
        public DeviceEvent(DeviceEventBuilder builder) {
            this.deviceType = builder.deviceType;
            this.bluetoothId = builder.bluetoothId;
            this.type = builder.deviceEventType;
            this.roomUid = builder.roomUid;
            this.deviceUid = builder.deviceUid;
            this.status = builder.eventCode;
            this.temperature = builder.temperature;
            this.humidity = builder.humidity;
            this.operator = builder.operator;
            this.aggregator = builder.aggregator;
        }

        public void fromJson(JSONObject json) {
            // device_type is read by numeric code and mapped through nameForCode and valueOf,
            // while type and operator are ordinals clamped to their first constant.
            this.deviceType = Device.DeviceType.valueOf(Device.DeviceType.nameForCode(json.optInt("device_type", deviceType.code)));
            this.bluetoothId = optString(json, "bluetooth_id", bluetoothId);
            this.type = DeviceEventType.values()[clamp(json.optInt("type", type.ordinal()), DeviceEventType.values().length)];
            this.roomUid = optString(json, "room_uid", roomUid);
            this.deviceUid = optString(json, "device_uid", deviceUid);
            this.status = json.optInt("status", status);
            this.temperature = json.optDouble("temperature", temperature);
            this.humidity = json.optDouble("humidity", humidity);
            // Example: operator 7 gives clamp(7, 3) = 0, so EQUAL.
            this.operator = ComparisonOperator.values()[clamp(json.optInt("operator", operator.ordinal()), ComparisonOperator.values().length)];
            this.aggregator = json.optInt("aggregator", aggregator);
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            // Writing uses the same mix: the device type as its code, type and operator as
            // ordinals.
            json.put("device_type", deviceType.code);
            json.put("bluetooth_id", bluetoothId);
            json.put("type", type.ordinal());
            json.put("room_uid", roomUid);
            json.put("device_uid", deviceUid);
            json.put("status", status);
            json.put("temperature", temperature);
            json.put("humidity", humidity);
            json.put("operator", operator.ordinal());
            json.put("aggregator", aggregator);
            return json;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as LocationTrigger(Parcel) reads.
            dest.writeString(deviceType.name());
            // reserved1 and reserved2 go only into the parcel, never into JSON.
            dest.writeInt(reserved1);
            dest.writeInt(reserved2);
            dest.writeString(bluetoothId);
            dest.writeString(type.name());
            dest.writeString(roomUid);
            dest.writeString(deviceUid);
            dest.writeInt(status);
            dest.writeDouble(temperature);
            dest.writeDouble(humidity);
            // operator goes in by name, as deviceType and type do above, so the reader depends on
            // those names.
            dest.writeString(operator.name());
            dest.writeInt(aggregator);
        }

        public static final Creator<DeviceEvent> CREATOR = new Creator<DeviceEvent>() {
            @Override
            public DeviceEvent createFromParcel(Parcel source) {
                // Reading builds a LocationTrigger, which must follow writeToParcel's order.
                return new LocationTrigger(source);
            }

            @Override
            public DeviceEvent[] newArray(int size) {
                return new DeviceEvent[size];
            }
        };

        public enum DeviceEventType {
            DEVICE,
            BRAIN
        }

        public enum ComparisonOperator {
            EQUAL,
            GREATER,
            LESS
        }

        /**
         * Holds a device event's values until DeviceEvent(DeviceEventBuilder) copies them once, so
         * later builder changes do not reach the built event.
         */
        public static class DeviceEventBuilder {
            public Device.DeviceType deviceType = Device.DeviceType.NO_DEVICE;
            public String bluetoothId;
            public DeviceEventType deviceEventType = DeviceEventType.DEVICE;
            public String roomUid;
            public String deviceUid;
            /** The event's code among the device kind's events (Device.getEvents). */
            public int eventCode;
            public double temperature;
            public double humidity;
            public ComparisonOperator operator = ComparisonOperator.EQUAL;
            public int aggregator;

            public DeviceEventBuilder() {
            }
        }
    }

    /** The protect mode of the location turning on (type 1) or off (type 0). */
    public static class ProtectEvent extends Event {
        /**
         * Carried as a bare int in JSON and the parcel, with no range check.
         */
        public int type;

        public ProtectEvent() {
        }

        public void fromJson(JSONObject json) {
            // A missing key keeps the current type, which is 0 for a fresh event.
            this.type = json.optInt("type", type);
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("type", type);
            return json;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // CountTrigger(Parcel) reads just the type.
            dest.writeInt(type);
        }

        public static final Creator<ProtectEvent> CREATOR = new Creator<ProtectEvent>() {
            @Override
            public ProtectEvent createFromParcel(Parcel source) {
                // Reading builds a CountTrigger, which reads the single int written above.
                return new CountTrigger(source);
            }

            @Override
            public ProtectEvent[] newArray(int size) {
                return new ProtectEvent[size];
            }
        };
    }

    /* ************************************************************************************
     * Action
     */

    /** What the trigger does: act on a device, notify, or change the protect mode. */
    public static class Action implements Parcelable {
        /**
         * Defaults: a DEVICE action with no device type.
         */
        public Device.DeviceType deviceType = Device.DeviceType.NO_DEVICE;
        public int reserved1;
        public int reserved2;
        public String deviceBluetoothId;
        public ActionType type = ActionType.DEVICE;
        public String roomUid;
        public String deviceUid;
        public String uid;
        public boolean toggle;
        /**
         * getDescription shows on for status 1 and off for any other value; PROTECT actions are
         * read the same way.
         */
        public int status;
        /**
         * timeout, delay and timer are carried through JSON and the parcel as longs, with nothing
         * here reading them.
         */
        public long timeout;
        public long delay;
        public long timer;
        public boolean disableTimer;
        public String userUid;
        public String userName;
        /**
         * Only the parcel carries the Device; JSON and the row hold just the device uid, so after
         * those reads device keeps its current value, null in a fresh object, and getStatus and
         * getDescription then look the device up by uid.
         */
        public Device device;

        public Action() {
        }

        public Action(ActionBuilder builder) {
            this.deviceType = builder.deviceType;
            this.deviceBluetoothId = builder.deviceBluetoothId;
            // A null actionType falls back to the builder's type, which is DEVICE unless changed.
            this.type = builder.actionType != null ? builder.actionType : builder.type;
            this.roomUid = builder.roomUid;
            this.deviceUid = builder.deviceUid;
            this.toggle = builder.toggle;
            // The builder's actionCode becomes status.
            this.status = builder.actionCode;
            this.timeout = builder.timeout;
            this.delay = builder.delay;
            this.timer = builder.timer;
            this.disableTimer = builder.disableTimer;
            this.userUid = builder.userUid;
            this.userName = builder.userName;
            this.device = builder.device;
        }

        public int getIconResId() {
            // NOTIFY and PROTECT have fixed icons; DEVICE and BRAIN both take the icon of
            // deviceType.
            switch (type) {
                case NOTIFY:
                    return R.drawable.notification_ring;
                case PROTECT:
                    return R.drawable.category_security;
                default:
                    return Device.getDeviceIcon(deviceType);
            }
        }

        /** Text of the action: the device and the state it is set to. */
        public String getDescription(Context context) {
            switch (type) {
                case NOTIFY:
                    return context.getString(R.string.notify);
                case PROTECT:
                    return context.getString(status == 1 ? R.string.status_on : R.string.status_off);
                default:
                    // An attached Device's desc is used without a lookup, otherwise the name comes
                    // from Device.getDeviceName by uid. Example: status 1 gives the device name,
                    // ": ", then the on string.
                    String deviceName = device != null ? device.desc : Device.getDeviceName(context, deviceUid);
                    return deviceName + ": " + context.getString(status == 1 ? R.string.status_on : R.string.status_off);
            }
        }

        public void fromJson(JSONObject json) {
            this.deviceType = Device.DeviceType.valueOf(Device.DeviceType.nameForCode(json.optInt("device_type", deviceType.code)));
            this.deviceBluetoothId = optString(json, "bluetooth_id", deviceBluetoothId);
            // Unknown type codes become DEVICE, so parsing does not throw; the Device object is
            // never read from JSON.
            this.type = ActionType.fromCode(json.optInt("type", type.code));
            this.roomUid = optString(json, "room_uid", roomUid);
            this.deviceUid = optString(json, "device_uid", deviceUid);
            // This uid is the action's own, separate from the trigger's uid.
            this.uid = optString(json, "uid", uid);
            this.toggle = json.optBoolean("toggle", toggle);
            this.status = json.optInt("status", status);
            this.timeout = json.optLong("timeout", timeout);
            this.delay = json.optLong("delay", delay);
            this.timer = json.optLong("timer", timer);
            this.disableTimer = json.optBoolean("disable_timer", disableTimer);
            this.userUid = optString(json, "user_uid", userUid);
            this.userName = optString(json, "user_name", userName);
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("device_type", deviceType.code);
            json.put("bluetooth_id", deviceBluetoothId);
            // The type goes out as its code here, while writeToParcel writes its name.
            json.put("type", type.code);
            json.put("room_uid", roomUid);
            json.put("device_uid", deviceUid);
            json.put("uid", uid);
            json.put("toggle", toggle);
            json.put("status", status);
            json.put("timeout", timeout);
            json.put("delay", delay);
            json.put("timer", timer);
            json.put("disable_timer", disableTimer);
            json.put("user_uid", userUid);
            json.put("user_name", userName);
            return json;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as TimeTrigger(Parcel) reads.
            dest.writeString(deviceType.name());
            // reserved1 and reserved2 go only into the parcel, never into JSON.
            dest.writeInt(reserved1);
            dest.writeInt(reserved2);
            dest.writeString(deviceBluetoothId);
            dest.writeString(type.name());
            dest.writeString(roomUid);
            dest.writeString(deviceUid);
            dest.writeString(uid);
            dest.writeByte((byte) (toggle ? 1 : 0));
            dest.writeInt(status);
            dest.writeLong(timeout);
            dest.writeLong(delay);
            dest.writeLong(timer);
            dest.writeByte((byte) (disableTimer ? 1 : 0));
            dest.writeString(userUid);
            dest.writeString(userName);
            // The Device is nested as a parcelable and written last; a null device is recorded as
            // null.
            dest.writeParcelable(device, flags);
        }

        public static final Creator<Action> CREATOR = new Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel source) {
                // Reading builds a TimeTrigger, which must follow writeToParcel's order.
                return new TimeTrigger(source);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };

        /**
         * JSON carries these codes, and fromCode falls back to DEVICE for any unknown code.
         */
        public enum ActionType {
            DEVICE(0),
            NOTIFY(1),
            PROTECT(2),
            BRAIN(3);

            public final int code;

            ActionType(int code) {
                this.code = code;
            }

            public static ActionType fromCode(int code) {
                for (ActionType t : values()) {
                    if (t.code == code)
                        return t;
                }
                return DEVICE;
            }
        }

        /** Collects an action's values before it is built. */
        public static class ActionBuilder {
            public Device.DeviceType deviceType = Device.DeviceType.NO_DEVICE;
            public String deviceBluetoothId;
            public ActionType type = ActionType.DEVICE;
            /** When set, the action type chosen from a device's actions; wins over type. */
            public ActionType actionType;
            /** The action's code among the device kind's actions (Device.getActions). */
            public int actionCode;
            public String roomUid;
            public String deviceUid;
            public boolean toggle;
            public long timeout;
            public long delay;
            public long timer;
            public boolean disableTimer;
            public String userUid;
            public String userName;
            public Device device;

            public ActionBuilder() {
            }
        }
    }

    /**
     * Maps an index outside 0 to length - 1 onto 0 and passes the others through. Example:
     * clamp(3, 3) = 0, clamp(2, 3) = 2, clamp(-1, 3) = 0.
     */
    static int clamp(int index, int length) {
        return index < 0 || index >= length ? 0 : index;
    }
}
