/*
 * Rebuilds an action from a parcel in an order the writer must match. Enums are read by constant
 * name, ids and user data as strings, timing values as longs, and the attached device as a nested
 * parcelable.
 */
package com.sylemex.sentiolibrary.models;

import android.os.Parcel;

/**
 * An action read from a parcel
 */
public final class TimeTrigger extends Trigger.Action
{

    public TimeTrigger(Parcel in)
    {
        deviceType = Device.DeviceType.valueOf(in.readString());
        reserved1 = in.readInt();
        reserved2 = in.readInt();
        deviceBluetoothId = in.readString();
        type = ActionType.valueOf(in.readString());
        roomUid = in.readString();
        deviceUid = in.readString();
        uid = in.readString();
        // Any nonzero byte means true.
        toggle = in.readByte() != 0;
        status = in.readInt();
        timeout = in.readLong();
        delay = in.readLong();
        timer = in.readLong();
        disableTimer = in.readByte()!=0;
        userUid = in.readString();
        userName = in.readString();
        device = in.readParcelable(Device.class.getClassLoader());
    }
}
