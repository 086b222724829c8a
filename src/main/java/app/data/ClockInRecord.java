/*
 * Models one clock-in entry: fromJson reads it strictly from JSON, the Parcelable methods carry it
 * between components, and getTypeLabel turns its type into an enter or exit label.
 */
package app.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylemex.zalnovel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ClockInRecord extends JsonModel implements Parcelable {

    public String uid;

    public String date;

    public String createdOn;

    public String modifiedOn;

    public int type;

    @Override
    public boolean fromJson(JSONObject object) {
        try {
            // getString and getInt throw on a missing key, so any absent field gives false; keys
            // read before it, such as uid and date when type is missing, keep their new values.
            uid = object.getString("uid");
            date = object.getString("date");
            createdOn = object.getString("created_on");
            modifiedOn = object.getString("modified_on");
            type = object.getInt("type");

            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The clock-in subscription of a device, as BeaconManager keeps it: the record the API
     * returned when the device's clock-ins were set up.
     */
    public ClockInRecord toSubscription(Context context) {
        // Returns this same instance, so changes to the result also change this record.
        return this;
    }

    public String getTypeLabel(Context context) {
        // Only 0 reads as enter; every other value, such as 1 or -1, gets the exit label.
        if (type == 0) {
            return context.getString(R.string.activity_clockin_enter);
        }

        return context.getString(R.string.activity_clockin_exit);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor below.
        dest.writeString(uid);
        dest.writeString(date);
        dest.writeString(createdOn);
        dest.writeString(modifiedOn);
        dest.writeInt(type);
    }

    public static final Creator<ClockInRecord> CREATOR = new Creator() {

        @Override
        public ClockInRecord createFromParcel(Parcel source) {
            return new ClockInRecord(source);
        }

        @Override
        public ClockInRecord[] newArray(int size) {
            return new ClockInRecord[size];
        }

    };

    public ClockInRecord() {

    }
    
    public ClockInRecord(Parcel source) {
        uid = source.readString();
        date = source.readString();
        createdOn = source.readString();
        modifiedOn = source.readString();
        type = source.readInt();
    }

}
