/*
 * A day number with a time of day that can travel in a Parcel. Equality is decided by the
 * formatted text, so two values are equal exactly when their toString output matches.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class DayTime implements Parcelable {
    public int day;
    public int hour;
    public int minute;
    public int second;

    /**
     * Day is taken as given. An hour outside 0-23, or a minute or second outside 0-59, leaves that
     * field at 0, so (2, 25, 30, 61) becomes 2 00:30:00.
     */
    public DayTime(int day, int hour, int minute, int second) {
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.second = 0;
        this.day = day;
        if (hour >= 0 && hour <= 23) {
            this.hour = hour;
        }

        if (minute >= 0 && minute <= 59) {
            this.minute = minute;
        }

        if (second >= 0 && second <= 59) {
            this.second = second;
        }

    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof DayTime)) {
            return false;
        } else {
            DayTime time = (DayTime) other;
            return this.toString().equals(time.toString());
        }
    }

    @Override
    public final String toString() {
        // Hour, minute and second are zero-padded to two digits, so day 3 at 7:05:09 prints as "3
        // 07:05:09".
        return String.format("%d %02d:%02d:%02d", this.day, this.hour, this.minute, this.second);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.second);
    }

    public static final Creator<DayTime> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new DayTime(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new DayTime[size];
        }
    };

    /**
     * Reads the four ints in the order writeToParcel wrote them, without the range checks of the
     * other constructor.
     */
    public DayTime(Parcel in) {
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.second = 0;
        this.day = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.second = in.readInt();
    }
}
