/*
 * Rebuilds a trigger from a parcel in a fixed order that the writing side must match. It reads the
 * identity and text fields first, then the nested localization, time, device and protect events
 * and the action as parcelables, then the flags, then three stored time strings.
 */
package com.sylemex.sentiolibrary.models;

import android.os.Parcel;

public final class ScheduleTrigger extends Trigger
{
    /***************************************************************************************************
     * Constructors
     */

    public ScheduleTrigger(Parcel in)
    {
        uid= in.readString();
        locUid = in.readString();
        operator = in.readInt();
        name = in.readString();
        description = in.readString();
        localizationEvent = in.readParcelable(LocalizationEvent.class.getClassLoader());
        timeEvent = in.readParcelable(TimeEvent.class.getClassLoader());
        deviceEvent = in.readParcelable(DeviceEvent.class.getClassLoader());
        protectEvent = in.readParcelable(ProtectEvent.class.getClassLoader());
        action = in.readParcelable(Action.class.getClassLoader());
        enabled = in.readByte() != 0;
        remote = in.readByte() != 0;
        byte b = in.readByte();
        // The executed flag has three states: byte 0 gives null, 1 gives true, and any other byte
        // gives false.
        executed  = b == 0 ? null : (b == (byte)1?true:false);
        editPrevention = in.readByte() != 0;
        this.lastExecution = in.readString();
        this.lastDetection = in.readString();
        this.firstDetection = in.readString();
    }
}
