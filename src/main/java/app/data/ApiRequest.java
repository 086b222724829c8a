/*
 * Represents a queued API call that can be passed between Android components as a Parcel and
 * stored as a row in the "api_request_queue" SQLite table. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, with the two JSON objects carried as strings.
 * saveToQueue and deleteFromQueue both hold MainApplication.lock around their database call and
 * release it in finally; enqueue simply calls saveToQueue. Rows are keyed by requestId through the
 * "uid" column, and equals also compares requestId alone.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import database.DatabaseHelper;
import database.MainApplication;

public class ApiRequest extends com.sylemex.everoulibrary.model.ApiRequest implements Parcelable {

    public ApiRequest() {
    }

    /**
     * The variant argument is ignored; every instance built here targets the same device action
     * path with method code 1 and a null third argument.
     */
    public ApiRequest(int variant) {
        super("/api/1.0/device/action_mobile", 1, null);
    }

    /**
     * The str argument is ignored too; this differs from the int constructor only in passing
     * "ZONE_ENTER_OR_EXIT" as the third argument.
     */
    public ApiRequest(String str) {
        super(str, 1, "ZONE_ENTER_OR_EXIT");
    }

    /**
     * A null string leaves params or extraJson unset. A string that fails to parse is logged and
     * also leaves the field unset, so the rest of the parcel is still read in step.
     */
    public ApiRequest(Parcel parcel) {
        this.requestId = parcel.readString();
        this.path = parcel.readString();
        this.query = parcel.readString();
        this.method = parcel.readInt();
        String stringData = parcel.readString();
        if(stringData != null) {
            try {
                this.params = new JSONObject(stringData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        stringData = parcel.readString();
        if(stringData != null) {
            try {
                this.extraJson = new JSONObject(stringData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.timestamp = parcel.readString();
        this.label = parcel.readString();
        this.sortOrder = parcel.readInt();
        this.nonce = parcel.readString();
        // The boolean travels as an int where nonzero means true, matching the 1 or 0 that
        // writeToParcel writes.
        this.completed = parcel.readInt() != 0;
        this.macAddress = parcel.readString();
    }

    /**
     * Android uses this Creator to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ApiRequest> CREATOR = new Creator() {
        @Override
        public ApiRequest createFromParcel(Parcel source) {
            return new ApiRequest(source);
        }
        @Override
        public ApiRequest[] newArray(int size) {
            return new ApiRequest[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Lowers sortOrder, which toContentValues stores as "retries". It is synchronized so
     * concurrent decrements on one instance are not lost. There is no floor, so the value can go
     * below zero.
     */
    public final synchronized void decrementRetries() {
        sortOrder--;
    }

    /**
     * The other object's requestId must be non-null, since equals is called on it.
     */
    @Override
    public final boolean equals(Object object) {
        if(object == null)
            return false;
        if(!(object instanceof ApiRequest))
            return false;
        final ApiRequest request = (ApiRequest) object;

        return request.requestId.equals(this.requestId);
    }


    /**
     * CONFLICT_IGNORE skips a row that clashes with an existing one under a table constraint
     * instead of failing. Any exception is logged and swallowed, so the caller gets no signal that
     * the save failed.
     */
    public final void saveToQueue(Context context) {
        try {
            MainApplication.lock.acquire();
            DatabaseHelper.getInstance(context).getWritableDatabase().insertWithOnConflict("api_request_queue", null, toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MainApplication.lock.release();
        }
    }

    /**
     * Puts this request in the queue of requests to send; RequestQueue sends it on its next run.
     */
    public final void enqueue(Context context) {
        saveToQueue(context);
    }

    /**
     * Deletes the row whose "uid" equals requestId, under the same lock as saveToQueue; errors are
     * only logged.
     */
    public final void deleteFromQueue(Context context) {
        try {
            MainApplication.lock.acquire();
            DatabaseHelper.getInstance(context).getWritableDatabase().delete("api_request_queue",
                    "uid=?", new String[]{requestId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MainApplication.lock.release();
        }
    }

    /**
     * Column names differ from field names: label goes to "expiration_date", sortOrder to
     * "retries", nonce to "error_handler", completed to "processing" and macAddress to
     * "group_tag". params and extraJson become JSON strings, or null.
     */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uid", requestId);
        values.put("api_path", path);
        values.put("url_params", query);
        values.put("type", method);
        values.put("body_params", params == null ? null : params.toString());
        values.put("extra_data", extraJson == null ? null : extraJson.toString());
        values.put("datetime", timestamp);
        values.put("expiration_date", label);
        values.put("retries", sortOrder);
        values.put("error_handler", nonce);
        values.put("processing", completed);
        values.put("group_tag", macAddress);
        return values;
    }

    /**
     * Produces a log line such as "APIRequest (id) to <url>", adding the tag, body and extra data
     * only when they are present.
     */
    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("APIRequest (");
        stringBuilder.append(requestId);
        stringBuilder.append(") to ");
        stringBuilder.append(buildUrl(null));
        if(macAddress != null) {
            stringBuilder.append(" with tag ");
            stringBuilder.append(macAddress);
        }
        if(params != null) {
            stringBuilder.append(" with bodyParams ");
            stringBuilder.append(params.toString());
        }
        if(extraJson != null) {
            stringBuilder.append(" with extraData ");
            stringBuilder.append(extraJson.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * The write order here must match the Parcel constructor's read order; changing one without
     * the other shifts every later field. A null JSON object is written as a null string.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(requestId);
        parcel.writeString(path);
        parcel.writeString(query);
        parcel.writeInt(method);
        parcel.writeString(params == null ? null : params.toString());
        parcel.writeString(extraJson == null ? null : extraJson.toString());
        parcel.writeString(timestamp);
        parcel.writeString(label);
        parcel.writeInt(sortOrder);
        parcel.writeString(nonce);
        parcel.writeInt(completed ? 1 : 0);
        parcel.writeString(macAddress);
    }
}
