/*
 * Parcelable snapshot of an activity classification, its source and its time. Equality compares
 * only the activity type, and TransitionFilter relies on this to detect changes and repeats.
 */
package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public final class ActivityState implements Parcelable
{
    public ActivityType activityType = null;
    public RequestType requestType = null;
    public Calendar timestamp;

    public ActivityState (ActivityType type, RequestType request)
    {
        requestType = request;
        Calendar now = Calendar.getInstance();
        activityType = type;
        timestamp = now;
    }

    @Override
    public boolean equals(Object object) {
        // Two states with the same type are equal even if their request types or timestamps
        // differ.
        return object instanceof ActivityState && ((ActivityState)object).activityType == activityType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below.
        dest.writeSerializable(activityType);
        dest.writeSerializable(requestType);
        dest.writeSerializable(timestamp);
    }

    public ActivityState(Parcel in) {
        activityType = (ActivityType) in.readSerializable();
        requestType = (RequestType) in.readSerializable();
        timestamp = (Calendar) in.readSerializable();
    }

    public static final Creator<ActivityState> CREATOR = new Creator<ActivityState>() {
        public ActivityState createFromParcel(Parcel in) {
            return new ActivityState(in);
        }

        public ActivityState[] newArray(int size) {
            return new ActivityState[size];
        }
    };
}
