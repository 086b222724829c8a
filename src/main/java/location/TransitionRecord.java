/*
 * Immutable holder for one reported activity transition; the constructor stores its three
 * arguments exactly as given and does not check them.
 */
package location;

/** One activity transition that happened (Play services' ActivityTransitionEvent). */
public final class TransitionRecord {
    public final int activityType;
    public final int transitionType;
    public final long elapsedRealtimeNanos;

    public TransitionRecord(int activityType, int transitionType, long elapsedRealtimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }
}
