/*
 * Rebuilds a Parcelable stored as a byte-array intent extra: the bytes are loaded into a fresh
 * Parcel, rewound, and handed to the creator.
 */
package parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/** Reads a Parcelable that was put into an intent extra as marshalled bytes (SafeParcelableSerializer). */
public final class ParcelReader {
    private ParcelReader() {
    }

    public static <T extends Parcelable> T readFromIntent(Intent intent, String key, Parcelable.Creator<T> creator) {
        byte[] bytes = intent.getByteArrayExtra(key);
        // A missing extra gives null instead of an exception.
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it must go back to 0
            // before the creator reads.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The parcel is recycled even when createFromParcel throws.
            parcel.recycle();
        }
    }
}
