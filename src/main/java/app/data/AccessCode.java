/*
 * Models one access code read from a JSON object, sorted against other codes and passed between
 * Android components as a Parcelable. fromJson copies the string fields and turns the numeric
 * type, status and state into int-enum values by testing ActionType.rank of each candidate from
 * ActionType.valuesOf. compareTo orders by status rank, then type rank, then the begin time from
 * parseBeginDate.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import util.ActionType;
import org.json.JSONObject;

/**
 * Type and status start at 1, the same value fromJson falls back to when no candidate matches.
 */
public class AccessCode implements Comparable, Parcelable {

    public String uid = null;
    public int type = 1;
    public String locationUid = null;
    public String deviceUid = null;
    public int status = 1;
    public int state;

    public String begin = null;
    public String end = null;
    public String code = null;

    public String orderReference = null;

    public AccessCode() {}

    /**
     * Reads begin as a yyyy-MM-dd HH:mm:ss text in UTC; a null or badly formed begin makes parse
     * throw, which is caught and gives null.
     */
    public Date parseBeginDate() {
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("utc"));
            return sdf.parse(begin);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public int compareTo(Object b) {
        AccessCode codeB = (AccessCode)b;
        // Math.signum folds any rank difference to -1, 0 or 1: ranks 3 and 1 give 2, which becomes
        // 1.
        int returnValue = (int)Math.signum(ActionType.rank(status) - ActionType.rank(codeB.status));
        if (returnValue == 0) {
            returnValue = (int)Math.signum(ActionType.rank(type) - ActionType.rank(codeB.type));
            if (returnValue == 0) {
                // Dates break a tie only when both begin values exist and both parse; otherwise
                // two codes with equal status and type compare as 0.
                if (begin != null && codeB.begin != null) {
                    Date beginDate = parseBeginDate();
                    Date otherBeginDate = codeB.parseBeginDate();
                    if (beginDate != null && otherBeginDate != null) {
                        returnValue = beginDate.compareTo(otherBeginDate);
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Parse {@link AccessCode} from JSONObject.
     * @return {@code false} if the object has no uid, else {@code true}
     */
    public boolean fromJson(JSONObject object) {
        // A missing uid returns before any field is touched, so the object keeps its earlier
        // values.
        if (!object.has("uid")) {
            return false;
        }

        uid = object.optString("uid");

        // optInt yields 0 when type is missing or not numeric, and that 0 is then matched like any
        // other number.
        int obj = object.optInt("type");
        // type, status and state hold int-enum values (code + 1, see util.ActionType); a number
        // with no match ends up as the first value (UNKNOWN, or NEW for state).
        this.type = 1;
        for (int type : ActionType.valuesOf(4)) {
            if (ActionType.rank(type) == obj) {
                this.type = type;
                break;
            }
        }

        // optString gives an empty string for a missing key, so these fields are not left null
        // once parsing gets this far.
        locationUid = object.optString("loc_uid");
        deviceUid = object.optString("device_uid");
        obj = object.optInt("status");
        this.status = 1;
        for (int status : ActionType.valuesOf(5)) {
            if (ActionType.rank(status) == obj) {
                this.status = status;
                break;
            }
        }

        begin = object.optString("begin");
        end = object.optString("end");
        code = object.optString("code");

        orderReference = object.optString("order_reference");

        // Without a state key the current state is kept, which is 0 on a fresh object.
        if (object.has("state")) {
            obj = object.optInt("state");
            this.state = 1;
            for (int state : ActionType.valuesOf(2)) {
                if (ActionType.rank(state) == obj) {
                    this.state = state;
                    break;
                }
            }
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes nine fields; the Parcel constructor must read them back in exactly this order, or
        // each later field gets another field's value.
        parcel.writeString(uid);
        parcel.writeInt(type);
        parcel.writeString(locationUid);
        parcel.writeString(deviceUid);
        parcel.writeInt(status);
        parcel.writeString(begin);
        parcel.writeString(end);
        parcel.writeString(code);
        parcel.writeString(orderReference);
    }

    public AccessCode(Parcel in) {
        uid = in.readString();
        type = in.readInt();
        locationUid = in.readString();
        deviceUid = in.readString();
        status = in.readInt();
        begin = in.readString();
        end = in.readString();
        code = in.readString();
        orderReference = in.readString();
    }

    public static final Creator<AccessCode> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new AccessCode(source);
        }

        @Override
        public AccessCode[] newArray(int size) {
            return new AccessCode[size];
        }
    };

}
