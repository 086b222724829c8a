/*
 * Writes the transition records into a Parcel as a count followed by three fields per record, and
 * createFromParcel reads them back in exactly that order and with the same types. A change to the
 * fields or their order must therefore be made in writeToParcel and createFromParcel together.
 */
package transition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import location.TransitionRecord;

/**
 * The activity transitions delivered to ActivityRecognitionReceiver (Play services'
 * ActivityTransitionResult): a count, then activityType, transitionType, elapsedRealtimeNanos each.
 */
public final class TransitionResult implements Parcelable {
    public final List<TransitionRecord> events;

    public TransitionResult(List<TransitionRecord> events) {
        this.events = events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reader knows how long to loop: two events are written as int
        // 2, then int, int, long twice.
        dest.writeInt(events.size());
        for (TransitionRecord e : events) {
            dest.writeInt(e.activityType);
            dest.writeInt(e.transitionType);
            dest.writeLong(e.elapsedRealtimeNanos);
        }
    }

    public static final Creator<TransitionResult> CREATOR = new Creator<TransitionResult>() {
        @Override
        public TransitionResult createFromParcel(Parcel in) {
            int count = in.readInt();
            List<TransitionRecord> events = new ArrayList<>();
            // A count of 0 gives an empty list, never null.
            for (int i = 0; i < count; i++) {
                int activityType = in.readInt();
                int transitionType = in.readInt();
                long nanos = in.readLong();
                events.add(new TransitionRecord(activityType, transitionType, nanos));
            }
            return new TransitionResult(events);
        }

        @Override
        public TransitionResult[] newArray(int size) {
            return new TransitionResult[size];
        }
    };
}
