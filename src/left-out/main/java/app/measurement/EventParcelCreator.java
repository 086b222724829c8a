/*
 * Rebuilds a ConditionalPropertyParcel from a safe-parcel stream. validateObjectHeader gives the
 * end offset, and each field header is then read and dispatched by id to the matching string,
 * long, boolean or nested parcelable reader. ensureAtEnd checks that reading stopped exactly at
 * that end. Fields absent from the parcel keep their defaults of null, false or 0.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EventParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        EventParcel firstEvent = null;
        String firstText = null;
        String secondText = null;
        DeviceSettingsPresenter property = null;
        String thirdText = null;
        EventParcel secondEvent = null;
        EventParcel thirdEvent = null;
        boolean flag = false;
        long firstTime = 0;
        long secondTime = 0;
        long thirdTime = 0;
        // end is the absolute data position where this object's fields stop, and the loop must not
        // read past it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is kept in the low 16 bits of the header.
            switch ((char) header) {
                // For example, a header of 0x00080005 has low bits 5 and goes to firstTime; the
                // full header is still passed to the reader.
                case 2:
                    firstText = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    secondText = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    property = SafeParcelReader.createParcelable(parcel, header, DeviceSettingsPresenter.CREATOR);
                    break;
                case 5:
                    firstTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    thirdText = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    firstEvent = SafeParcelReader.createParcelable(parcel, header, EventParcel.CREATOR);
                    break;
                case 9:
                    secondTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 10:
                    secondEvent = SafeParcelReader.createParcelable(parcel, header, EventParcel.CREATOR);
                    break;
                case 11:
                    thirdTime = SafeParcelReader.readLong(parcel, header);
                    break;
                case 12:
                    thirdEvent = SafeParcelReader.createParcelable(parcel, header, EventParcel.CREATOR);
                    break;
                // Unknown ids are skipped rather than rejected, so a parcel that carries extra
                // fields still decodes.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field id order from 2 through 12, so a new field has to be placed by
        // its id both here and in the switch.
        return new ConditionalPropertyParcel(firstText, secondText, property, firstTime, flag, thirdText, firstEvent, secondTime, secondEvent, thirdTime, thirdEvent);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ConditionalPropertyParcel[i];
    }
}
