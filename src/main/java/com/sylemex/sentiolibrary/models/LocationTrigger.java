/*
 * Rebuilds a device event from a parcel, reading each field in a fixed order that the writing side
 * must match. Enum fields are stored by constant name.
 */
package com.sylemex.sentiolibrary.models;

import android.os.Parcel;

/**
 * A device event read from a parcel
 */
public final class LocationTrigger extends Trigger.DeviceEvent
{
    

    public LocationTrigger(Parcel in)
    {
        // valueOf throws if the stored name matches no DeviceType constant.
        deviceType = Device.DeviceType.valueOf(in.readString());
        reserved1 = in.readInt();
        reserved2 = in.readInt();
        bluetoothId = in.readString();
        type = DeviceEventType.valueOf(in.readString());
        roomUid = in.readString();
        deviceUid = in.readString();
        status = in.readInt();
        temperature = in.readDouble();
        humidity = in.readDouble();
        operator = ComparisonOperator.valueOf(in.readString());
        aggregator = in.readInt();
    }
}
