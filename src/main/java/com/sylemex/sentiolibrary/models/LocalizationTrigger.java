/*
 * Rebuilds a localization event from a parcel by reading its fields in one fixed sequence, so the
 * writing side must use the same order and types. Enum fields arrive as integer codes and are
 * mapped back to constants.
 */
package com.sylemex.sentiolibrary.models;

import android.os.Parcel;

/**
 * A localization event read from a parcel
 */
public final class LocalizationTrigger extends Trigger.LocalizationEvent
{


    public LocalizationTrigger(Parcel in)
    {
        bluetoothId = in.readString();
        reserved1 = in.readInt();
        reserved2 = in.readInt();
        int code = in.readInt();
        //Resolve the target type from its code, falling back to UNKNOWN
        String name = "UNKNOWN";
        for(TargetType t : TargetType.values())
        {
            if(t.code == code)
            {
                name = t.name();
                break;
            }
        }
        targetType = TargetType.valueOf(name);
        userType = UserType.valueOf(UserType.fromCode(in.readInt()));
        roomUid = in.readString();
        deviceUid = in.readString();
        userUid = in.readString();
        // Any nonzero byte reads as true.
        remote = in.readByte()!=0;
        action = LocalizationAction.valueOf(LocalizationAction.fromCode(in.readInt()));
    }
}
