/*
 * Parcelable record of one activity transition and its timing, built from a TransitionRecord plus
 * delivery times. The constructor takes the delivery delay as the difference between two
 * elapsed-realtime readings, then moves the notify time back by that delay to estimate when the
 * change happened. toString renders the event as readable text, and the Parcel constructor reads
 * fields in the order writeToParcel wrote them.
 */
package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import location.TransitionRecord;

public final class TransitionEvent implements Parcelable
{
    public long eventNanos = -1;                  // When the activity change occurred
    public long notifyNanos = -1;                 // When the update was received
    public long elapsedRealtimeNanos = -1;        // Device time since boot when update was generated
    public long delayNanos = -1;                  // Elapsed realtime at delivery minus elapsedRealtimeNanos
    public int activityType = -1;                 // Type of activity, see DetectedActivity constants
    public int transitionType = -1;               // Type of transition, see ActivityTransition constants

    /**
     * Every field stays at -1.
     */
    public TransitionEvent ()
    {

    }

    /**
     * elapsedRealtime is the delivery-time reading, in the same unit as the record's
     * elapsedRealtimeNanos. For example, a record at 1 000 000 000 delivered at 1 500 000 000
     * gives delayNanos 500 000 000, and a notifyNanos of 10 000 000 000 then gives eventNanos 9
     * 500 000 000.
     */
    public TransitionEvent (TransitionRecord event, long notifyNanos, long elapsedRealtime)
    {
        elapsedRealtimeNanos = event.elapsedRealtimeNanos;
        delayNanos = elapsedRealtime - elapsedRealtimeNanos;
        this.notifyNanos = notifyNanos;
        // The event time is the notify time moved back by the delivery delay, so it uses the same
        // time base as notifyNanos.
        eventNanos = notifyNanos - delayNanos;
        activityType = event.activityType;
        transitionType = event.transitionType;
    }

    @Override
    public String toString() {
        String activityString;
        // Values other than the listed DetectedActivity constants print as Error.
        switch (activityType) {
            case 0: // DetectedActivity.IN_VEHICLE
                activityString = "In vehicle";
                break;
            case 1: // DetectedActivity.ON_BICYCLE
                activityString = "On Bicycle";
                break;
            case 2: // DetectedActivity.ON_FOOT
                activityString = "On Foot";
                break;
            case 3: // DetectedActivity.STILL
                activityString = "Still";
                break;
            case 5: // DetectedActivity.TILTING
                activityString = "Tilting";
                break;
            case 7: // DetectedActivity.WALKING
                activityString = "Walking";
                break;
            case 8: // DetectedActivity.RUNNING
                activityString = "Running";
                break;
            case 4: // DetectedActivity.UNKNOWN
                activityString = "Unknown";
                break;
            default:
                activityString = "Error";
                break;
        }
        String transitionString;
        // Anything other than ENTER or EXIT prints as error.
        switch (transitionType) {
            case 0: // ActivityTransition.ACTIVITY_TRANSITION_ENTER
                transitionString = "Enter";
                break;
            case 1: // ActivityTransition.ACTIVITY_TRANSITION_EXIT
                transitionString = "Exit";
                break;
            default:
                transitionString = "error";
                break;
        }
        // A new formatter is built on each call and uses the default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        // Nanosecond times are truncated to whole milliseconds before formatting, so
        // sub-millisecond detail shows only in the raw elapsed and delay values.
        return "Transition event:" +
            "\n- Event Nanos: " + df.format(new Date(TimeUnit.MILLISECONDS.convert(eventNanos, TimeUnit.NANOSECONDS))) +
            "\n- Notify Nanos: " + df.format(new Date(TimeUnit.MILLISECONDS.convert(notifyNanos, TimeUnit.NANOSECONDS))) +
            "\n- Elapsed Real Time Nanos: " + elapsedRealtimeNanos +
            "\n- Delay Nanos: " + delayNanos +
            "\n- Activity type: " + activityString +
            "\n- Transition: " + transitionString +
            "\n";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Four longs then two ints, in exactly the order the Parcel constructor reads them.
        dest.writeLong(eventNanos);
        dest.writeLong(notifyNanos);
        dest.writeLong(elapsedRealtimeNanos);
        dest.writeLong(delayNanos);
        dest.writeInt(activityType);
        dest.writeInt(transitionType);
    }

    public TransitionEvent(Parcel in)
    {
        eventNanos = in.readLong();
        notifyNanos = in.readLong();
        elapsedRealtimeNanos = in.readLong();
        delayNanos = in.readLong();
        activityType = in.readInt();
        transitionType = in.readInt();
    }

    /**
     * Used by Parcel to rebuild events that writeToParcel wrote.
     */
    public static final Creator<TransitionEvent> CREATOR = new Creator () {
        public TransitionEvent createFromParcel(Parcel in) {
            return new TransitionEvent(in);
        }
        public TransitionEvent[] newArray(int size) {
            return new TransitionEvent[size];
        }
    };
}
