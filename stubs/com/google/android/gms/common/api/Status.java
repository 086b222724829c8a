// Stand-in for Google Play services' com.google.android.gms.common.api.Status: the status code of a
// Play services call. Keeps the shrunk member names the app's code calls:
// X = RESULT_SUCCESS, Z = RESULT_INTERNAL_ERROR, d = statusCode, O0() = isSuccess().
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Parcelable {
    /** RESULT_SUCCESS. */
    public static final Status X = new Status(0, null);
    /** RESULT_INTERNAL_ERROR. */
    public static final Status Z = new Status(8, null);

    /** The status code (CommonStatusCodes). */
    public final int d;
    public final String message;

    public Status(int statusCode, String message) {
        this.d = statusCode;
        this.message = message;
    }

    /** isSuccess(): codes 0 and below are successes. */
    public final boolean O0() {
        return d <= 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + d + ", message=" + message + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code and message, as plain fields, unlike Play services, which writes a safe
        // parcel that also carries a pending intent.
        dest.writeInt(d);
        dest.writeString(message);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt(), in.readString());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
