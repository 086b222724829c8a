/*
 * Models a room and moves it between several forms: server JSON (readFromJson, toJson), rows of
 * the SQLite "room" table (readCursor, toContentValues, save and the static lookups), Parcels, and
 * display text and icons chosen by RoomType. The type travels as an integer code everywhere except
 * toString. RoomType.nameForCode turns codes back into constants and maps unknown codes to
 * UNKNOWN. save writes under MainApplication.lock. linkDevice enqueues a network request, blocks
 * until its listeners report a result code or 20 seconds pass, then turns error codes into
 * exceptions.
 */
package com.sylemex.sentiolibrary.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.DeviceKitPreconfiguredException;
import com.sylemex.sentiolibrary.exceptions.DeviceNotExistsException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.NeedsInternetConnectionDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.RoomNotExistsException;

import database.DatabaseHelper;
import database.MainApplication;

import app.data.CachedRoomRow;
import app.data.DeviceLinkRequest;
import app.data.DeviceListResponseListener;
import app.data.JsonModel;
import app.data.RoomDeleteTask;

import compat.DeviceIcons;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Room extends JsonModel implements Parcelable {

    /**
     * This is the key for matching: readFromJson requires it, and save, getByUid, countDevices and
     * the uid NOT IN filter all match rows by it.
     */
    public String uid;
    public String name;
    public String locUid;
    /**
     * Must be set before toContentValues, toJson, writeToParcel, getTypeName or getIcon run,
     * because each of them reads it without a null check.
     */
    public RoomType type;
    public boolean outside;
    public boolean enter;
    public boolean firstTime;
    public boolean allowsReservations;
    public String background;
    public String lastPicture;
    /**
     * Filled only from JSON or a Parcel. readCursor and toContentValues never touch it, so a room
     * loaded from the database has null devices.
     */
    public Device[] devices;

    public Room() {}

    public Room(RoomType type) {
        this.type = type;
    }
    
    /**
     * Only uid is required. If that key is missing, getString throws and the method returns false
     * before any other field is touched.
     */
    @Override
    public final boolean readFromJson(JSONObject json) {
        try {
            this.uid = json.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        //OPTIONALS
        this.name = json.optString("name");
        this.locUid = json.optString("loc_uid");
        // Missing or unknown codes fall back to UNKNOWN: optInt gives 0, and nameForCode returns
        // "UNKNOWN" for any code with no constant. For "type": 7 the chain yields "BATHROOM" and
        // then RoomType.BATHROOM.
        this.type = RoomType.valueOf(RoomType.nameForCode(json.optInt("type")));
        this.outside = json.optBoolean("outside");
        this.enter = json.optBoolean("enter");
        this.firstTime = json.optBoolean("first_time");
        // Only the integer 1 counts as true; 0, 2 or a missing key all give false.
        this.allowsReservations = json.optInt("allows_reservations") == 1;
        this.background = json.optString("background");
        // lastPicture is replaced only when its key exists, and devices only when its key exists
        // and is not JSON null. Otherwise both keep their earlier values.
        if (json.has("last_picture")) {
            this.lastPicture = json.optString("last_picture");
        }
        if (json.has("devices") && !json.isNull("devices")) {
            this.devices = Device.parseArray(json.optJSONArray("devices")).toArray(new Device[0]);
        }

        return true;
    }

    /**
     * Fills the room from a row of the room table (the columns toContentValues writes).
     */
    @Override
    public void readCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must include all ten columns read here.
        this.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        this.locUid = cursor.getString(cursor.getColumnIndexOrThrow("loc_uid"));
        this.type = RoomType.valueOf(RoomType.nameForCode(cursor.getInt(cursor.getColumnIndexOrThrow("type"))));
        // The three flag columns are read as text and passed through parseBoolean, while
        // allows_reservations is compared as an integer to 1.
        this.outside = parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("outside")));
        this.enter = parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("enter")));
        this.firstTime = parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("first_time")));
        this.allowsReservations = cursor.getInt(cursor.getColumnIndexOrThrow("allows_reservations")) == 1;
        this.background = cursor.getString(cursor.getColumnIndexOrThrow("background"));
        this.lastPicture = cursor.getString(cursor.getColumnIndexOrThrow("last_picture"));
    }

    /**
     * Does nothing for an empty list. Otherwise it builds a where clause with one placeholder per
     * room, collects each room's uid as bind arguments and each room's ContentValues, and hands
     * them with the table name "room" to a RoomDeleteTask. The clause selects rows whose uid is
     * not among the given rooms.
     */
    public static void deleteRooms(Context context, ArrayList<Room> rooms) {
        if (rooms.isEmpty()) {
            return;
        }
        ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
        ArrayList<String> uids = new ArrayList<String>();
        final StringBuilder what = new StringBuilder("uid NOT IN (");
        // For three rooms the loop produces "uid NOT IN (?,?,?," and the replace below turns it
        // into "uid NOT IN (?,?,?)".
        for (Room room : rooms) {
            cvs.add(room.toContentValues());
            uids.add(room.uid);
            what.append("?,");
        }
        // Replace the trailing comma with the closing parenthesis
        what.replace(what.length() - 1, what.length(), ")");
        new RoomDeleteTask(context, context, what, uids, uids.toArray(new String[0])).execute(
                "WritableDatabase", "InsertMulti", "room", null, cvs, Integer.valueOf(5), null, null);
    }

    /**
     * Returns a CachedRoomRow for the row with this uid, or null when none exists. The query is
     * limited to one row, so the loop body runs at most once.
     */
    public static CachedRoomRow getByUid(Context context, String uid) {
        CachedRoomRow cachedRoomRow = null;
        final SQLiteDatabase db =
                DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor roomsCursor = db.query("room", null, "uid=?", new String[]{uid}, null, null, null, "1");
        while (roomsCursor.moveToNext()) {
            cachedRoomRow = new CachedRoomRow(roomsCursor);
        }
        roomsCursor.close();
        return cachedRoomRow;
    }

    /**
     * Returns null without querying when uid is null, and null when no row matches. Only the first
     * matching row's name is read.
     */
    public static String getNameByUid(Context context, String uid) {
        if (uid == null) {
            return null;
        }
        String locName = null;
        final SQLiteDatabase db =
                DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor namesCursor = db.query("room", new String[]{"name"}, "uid=?", new String[]{uid}, null, null, null);
        if (namesCursor.getCount() > 0) {
            if (namesCursor.moveToNext()) {
                locName = namesCursor.getString(0);
            }
        }
        namesCursor.close();
        return locName;
    }

    /**
     * Tries an insert first. CONFLICT_FAIL makes a constraint violation, such as an existing row
     * with the same key, throw SQLiteConstraintException, and the catch then updates the row
     * matching uid instead. The lock is released in finally even if the update throws. If
     * acquiring the lock is interrupted, nothing is written and the exception is only printed.
     */
    public final void save(Context context) {
        try {
            MainApplication.lock.acquire();
            try {
                SQLiteDatabase w = DatabaseHelper.getInstance(context).getWritableDatabase();
                try {
                    w.insertWithOnConflict("room", null, this.toContentValues(), SQLiteDatabase.CONFLICT_FAIL);
                } catch (final SQLiteConstraintException ex) {
                    w.update("room", this.toContentValues(), "uid=?", new String[]{uid});
                }
            } finally {
                MainApplication.lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller. res starts at 999, and the listeners given to the request write a result
     * code into it and notify on it. This thread waits at most 20 seconds whatever timeout is;
     * timeout only goes to the request. Codes 202, 203, 611, 997 and 999 become exceptions, and
     * any other code returns normally. If no listener writes before the wait ends, 999 remains and
     * the call fails with FailureDeviceActionException.
     */
    public final void linkDevice(Context context, int timeout, Device device) throws FailureDeviceActionException {
        final int[] res = new int[]{999};

        String addr = context.getString(R.string.api_url);

        // Brains and other devices use different link endpoints, each appended to the api_url
        // string resource.
        boolean isBrain = device.isBrain();
        if (isBrain) {
            addr += "/api/1.0/brain/link";
        } else {
            addr += "/api/1.0/device/link";
        }

        final DeviceSyncRequest request =
                new DeviceSyncRequest(addr, new DeviceListResponseListener(context, device, res),
                        new DeviceLinkRequest(context, res), context, device, timeout);

        MainApplication.instance.enqueue(request);
        // The listeners store the result code in res and notify on it
        synchronized (res) {
            try {
                // Whether the wait ends by notify, timeout or interrupt, execution goes on to read
                // res[0].
                res.wait(TimeUnit.SECONDS.toMillis(20l));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int errCode = res[0];
            if (errCode == 202) {
                throw new RoomNotExistsException(new StringBuilder("Room ").append(uid).append(" not exists").toString());
            }
            if (errCode == 203) {
                throw new DeviceNotExistsException(new StringBuilder("Device ").append(device.uid).append(" not exists").toString());
            }
            if (errCode == 611) {
                throw new DeviceKitPreconfiguredException("Invalid kit for device " + device.uid);
            }
            if (errCode == 997) {
                throw new NeedsInternetConnectionDeviceActionException("No internet connection");
            }
            if (errCode == 999) {
                throw new FailureDeviceActionException("Failed to link device");
            }
        }
    }

    /**
     * Maps each type to its localized string resource. UNKNOWN has no case and falls to the
     * default unknown string.
     */
    public final String getTypeName(Context context) {
        switch (type) {
            case BEDROOM:
                return context.getString(R.string.room_bedroom);
            case KIDS_BEDROOM:
                return context.getString(R.string.room_kids_bedroom);
            case KITCHEN:
                return context.getString(R.string.room_kitchen);
            case HALL:
                return context.getString(R.string.room_hall);
            case LIVING_ROOM:
                return context.getString(R.string.room_living_room);
            case TERRACE:
                return context.getString(R.string.room_terrace);
            case BATHROOM:
                return context.getString(R.string.room_bathroom);
            case CORRIDOR:
                return context.getString(R.string.room_corridor);
            case BABY_ROOM:
                return context.getString(R.string.room_baby_room);
            case GARAGE:
                return context.getString(R.string.room_garage);
            case OFFICE:
                return context.getString(R.string.room_office);
            case LAUNDRY:
                return context.getString(R.string.room_laundry);
            case GARDEN:
                return context.getString(R.string.room_garden);
            case WAREHOUSE:
                return context.getString(R.string.room_warehouse);
            case TOILET:
                return context.getString(R.string.room_toilet);
            case DINING_ROOM:
                return context.getString(R.string.room_dining_room);
            case SWIMMING_POOL:
                return context.getString(R.string.room_swimming_pool);
            case TENNIS_COURT:
                return context.getString(R.string.room_tennis_court);
            case GYM:
                return context.getString(R.string.room_gym);
            case SPORTS_AREA:
                return context.getString(R.string.room_sports_area);
            case COMMON_AREAS:
                return context.getString(R.string.room_common_areas);
            default:
                return context.getString(R.string.unknown);
        }
    }

    /**
     * Counts rows of the device table whose room_uid equals this room's uid, and returns 0 if the
     * cursor has no row.
     */
    public final int countDevices(Context context) {
        final SQLiteDatabase db =
                DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor countCursor = db.query("device", new String[]{"count(*)"}, "room_uid=?", new String[]{uid}, null, null, null);
        int count = 0;
        if (countCursor.moveToFirst()) {
            count = countCursor.getInt(0);
        }
        countCursor.close();
        return count;
    }

    /**
     * Same switch as getTypeName but returns drawables; UNKNOWN gets the empty_128 drawable.
     */
    public final Drawable getIcon(Context context) {
        switch (type) {
            case BEDROOM:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_bedroom);
            case KIDS_BEDROOM:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_kids_bedroom);
            case KITCHEN:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_kitchen);
            case HALL:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_hall);
            case LIVING_ROOM:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_living_room);
            case TERRACE:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_terrace);
            case BATHROOM:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_bathroom);
            case CORRIDOR:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_corridor);
            case BABY_ROOM:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_baby_room);
            case GARAGE:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_garage);
            case OFFICE:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_office);
            case LAUNDRY:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_laundry);
            case GARDEN:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_garden);
            case WAREHOUSE:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_almacen);
            case TOILET:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_toilet);
            case DINING_ROOM:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_dining_room);
            case SWIMMING_POOL:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_pool);
            case TENNIS_COURT:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_tennis);
            case GYM:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_gym);
            case SPORTS_AREA:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_sports);
            case COMMON_AREAS:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.icon_room_type_common);
            default:
                return DeviceIcons.IconLoader.getDrawable(context, R.drawable.empty_128);
        }
    }

    /**
     * Builds the row for the room table. The type is stored as its integer code. last_picture is
     * added only when set, so in save's update path a null lastPicture does not overwrite the
     * stored value.
     */
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("name", name);
        cv.put("loc_uid", locUid);
        cv.put("type", type.code);
        // outside is put as a Boolean, while allows_reservations is put as 1 or 0.
        cv.put("outside", outside);
        cv.put("allows_reservations", allowsReservations ? 1 : 0);
        cv.put("background", background);
        if (lastPicture != null) {
            cv.put("last_picture", lastPicture);
        }
        return cv;
    }

    /**
     * Uses the keys readFromJson reads, with type as its code and allows_reservations as 1 or 0;
     * devices are not included. On a JSONException the partly built object is returned.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("loc_uid", locUid);
            json.put("type", type.code);
            json.put("outside", outside);
            json.put("enter", enter);
            json.put("first_time", firstTime);
            json.put("allows_reservations", allowsReservations ? 1 : 0);
            json.put("background", background);
            if (lastPicture != null) {
                json.put("last_picture", lastPicture);
            }
        } catch (final JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Unlike toJson, type is put as the enum constant, so it prints as its name, and a null
     * lastPicture drops that key. The result is indented five spaces, and super.toString() is the
     * fallback if building fails.
     */
    @Override
    public final String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("name", name);
            json.put("loc_uid", locUid);
            json.put("type", type);
            json.put("outside", outside);
            json.put("enter", enter);
            json.put("first_time", firstTime);
            json.put("allows_reservations", allowsReservations ? 1 : 0);
            json.put("background", background);
            json.put("last_picture", lastPicture);
            return json.toString(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Room(Parcel) constructor. type goes out as its code, and the four
     * flags go out as bytes 1 or 0.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.locUid);
        dest.writeInt(this.type.code);
        dest.writeByte(this.outside ? (byte) 1 : 0);
        dest.writeByte(this.enter ? (byte) 1 : 0);
        dest.writeByte(this.firstTime ? (byte) 1 : 0);
        dest.writeByte(this.allowsReservations ? (byte) 1 : 0);
        dest.writeString(this.background);
        dest.writeString(this.lastPicture);
        // writeTypedArray accepts a null devices array, and createTypedArray reads it back as
        // null.
        dest.writeTypedArray(this.devices, flags);
    }

    /**
     * Reads fields in writeToParcel order. The type code is turned back into a constant through
     * nameForCode, so an unknown code becomes UNKNOWN.
     */
    public Room(Parcel parcel) {
        this.uid = parcel.readString();
        this.name = parcel.readString();
        this.locUid = parcel.readString();
        this.type = RoomType.valueOf(RoomType.nameForCode(parcel.readInt()));
        this.outside = (parcel.readByte() != 0);
        this.enter = (parcel.readByte() != 0);
        this.firstTime = (parcel.readByte() != 0);
        this.allowsReservations = (parcel.readByte() != 0);
        this.background = parcel.readString();
        this.lastPicture = parcel.readString();
        this.devices = parcel.createTypedArray(Device.CREATOR);
    }

    /**
     * The boolean from readFromJson is ignored, so an element without a uid still adds a Room with
     * a null uid. An element that is not a JSON object throws JSONException, which ends the loop
     * and returns the rooms parsed so far.
     */
    public static ArrayList<Room> fromJsonArray(final JSONArray jsonArray) {
        final ArrayList<Room> rooms = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final Room room = new Room();
                room.readFromJson(jsonArray.getJSONObject(i));
                rooms.add(room);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * Each constant's code is its value in JSON, the database and parcels. Codes run from 0 to 21
     * with no gaps.
     */
    public enum RoomType {
        UNKNOWN(0),
        BEDROOM(1),
        KIDS_BEDROOM(2),
        KITCHEN(3),
        HALL(4),
        LIVING_ROOM(5),
        TERRACE(6),
        BATHROOM(7),
        CORRIDOR(8),
        BABY_ROOM(9),
        GARAGE(10),
        OFFICE(11),
        LAUNDRY(12),
        GARDEN(13),
        WAREHOUSE(14),
        TOILET(15),
        DINING_ROOM(16),
        SWIMMING_POOL(17),
        TENNIS_COURT(18),
        GYM(19),
        SPORTS_AREA(20),
        COMMON_AREAS(21);

        public final int code;

        RoomType(int code) {
            this.code = code;
        }

        /**
         * Searches values() in order and returns the matching constant's name for callers to pass
         * to valueOf. It returns "UNKNOWN" when nothing matches, so valueOf never gets an unknown
         * name. For example, 16 gives "DINING_ROOM" and 42 gives "UNKNOWN".
         */
        public static String nameForCode(int codeToFind) {
            for (RoomType type : RoomType.values()) {
                if (type.code == codeToFind) {
                    return type.name();
                }
            }
            return "UNKNOWN";
        }

    }

    /**
     * Rebuilds Room instances and Room arrays from a Parcel through the Room(Parcel) constructor.
     */
    public static final Creator<Room> CREATOR = new Creator() {
        @Override
        public Room createFromParcel(Parcel source) {
            return new Room(source);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    /**
     * Carries no message or fields; only its type signals the condition.
     */
    public static class DuplicateRoomNameException extends Exception {
    }

}
