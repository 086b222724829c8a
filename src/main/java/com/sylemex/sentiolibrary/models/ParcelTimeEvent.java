package com.sylemex.sentiolibrary.models;

import android.os.Parcel;

/**
 * Rebuilds a TimeEvent from a Parcel. Fields are read in this fixed order, and valueOf throws if
 * an enum name is null or unknown.
 */
public final class ParcelTimeEvent extends Trigger.TimeEvent {
    public ParcelTimeEvent(Parcel parcel) {
        this.periodType = PeriodType.valueOf(parcel.readString());
        this.eventType = BeginReference.valueOf(parcel.readString());
        this.type = EventKind.valueOf(parcel.readString());
        this.monday = (parcel.readByte() != 0);
        this.tuesday = (parcel.readByte() != 0);
        this.wednesday = (parcel.readByte() != 0);
        this.thursday = (parcel.readByte() != 0);
        this.friday = (parcel.readByte() != 0);
        this.saturday = (parcel.readByte() != 0);
        this.sunday = (parcel.readByte() != 0);
        this.begin = parcel.readString();
        this.end = parcel.readString();
        this.datetime = parcel.readString();
        this.utcTime = parcel.readString();
    }
}
