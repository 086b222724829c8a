/*
 * A widget record that moves between JSON, a Parcel, a database cursor and the widget table.
 * parseJson and readCursor both run the type text through parseType. save writes the columns from
 * toContentValues while holding the application-wide lock.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;


import database.DatabaseHelper;
import database.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Widget extends JsonModel implements Parcelable {
    public int widgetId;
    public String deviceUid;
    public int type;

    @Override
	public final boolean parseJson(JSONObject json) {
        try {
            // _id is required; without it the parse returns false.
            widgetId = json.getInt("_id");
            // A missing or non-numeric type becomes 0 through parseType instead of failing the
            // parse.
            type = parseType(json.optString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // This is read outside the try, and optString gives an empty string for a missing key.
        deviceUid = json.optString("device_uid");
        return true;
    }

    @Override
	public final int describeContents() {
        return 0;
    }

	public final void save(Context context) {
        try {
            // If acquire is interrupted, nothing is written and the stack trace is printed.
            // release sits in finally, so a failed write still frees the lock.
            MainApplication.lock.acquire();
            try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                // Conflict mode 3 is CONFLICT_FAIL, which throws SQLiteConstraintException on a
                // duplicate _id. The fallback then updates the existing row with the same values.
                db.insertWithOnConflict("widget", null, toContentValues(), 3);
            } catch (SQLiteConstraintException e2) {
                db.update("widget", toContentValues(), "_id=?", new String[]{String.valueOf(widgetId)});
            }
            } finally {
                MainApplication.lock.release();
            }

        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }
    }

    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", this.widgetId);
        // The type is stored as text and read back through parseType, so save followed by
        // readCursor gives the same number.
        values.put("type", String.valueOf(this.type));
        values.put("device_uid", this.deviceUid);
        return values;
    }

    @Override
    public final String toString() {
        return "Widget ID: " + this.widgetId + "\nType: " + this.type + "\nDevice Uid: " + this.deviceUid;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.widgetId);
        parcel.writeString(this.deviceUid);
        parcel.writeInt(this.type);
    }

    public static final Creator<Widget> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new Widget(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new Widget[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: id, device uid, type.
     */
    public Widget(Parcel in) {
        this.widgetId = in.readInt();
        this.deviceUid = in.readString();
        this.type = in.readInt();
    }

    public Widget() {
    }

    /** The stored type text back as its int-enum value; unreadable text gives 0 (none). */
    /** Fills the widget from a row of the widget table (the columns toContentValues writes). */
    @Override
    public void readCursor(Cursor cursor) {
        widgetId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        type = parseType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        deviceUid = cursor.getString(cursor.getColumnIndexOrThrow("device_uid"));
    }

    /**
     * Null text also gives 0, since Integer.parseInt throws NumberFormatException for null.
     */
    private static int parseType(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
