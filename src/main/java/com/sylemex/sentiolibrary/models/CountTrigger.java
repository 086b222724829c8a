package com.sylemex.sentiolibrary.models;

import android.os.Parcel;

/**
 * A protect event read from a parcel
 */
public final class CountTrigger extends Trigger.ProtectEvent
{

    public CountTrigger(Parcel in)
    {
        // Only the type is read, so the writer must write just this int.
        this.type = in.readInt();
    }
}
