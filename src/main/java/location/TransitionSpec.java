package location;

/** One activity transition to watch (Play services' ActivityTransition): activity type and enter (0) / exit (1). */
public final class TransitionSpec {
    public final int activityType;
    public final int transitionType;

    /**
     * Any transitionType is accepted here; only validateTransitionType checks the range.
     */
    public TransitionSpec(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    /** Only ENTER (0) and EXIT (1) are transition types. */
    public static void validateTransitionType(int transitionType) {
        // Values outside 0..1 throw, e.g. 2 or -1.
        if (transitionType < 0 || transitionType > 1) {
            throw new IllegalArgumentException("Transition type " + transitionType + " is not valid.");
        }
    }
}
