// Stand-in for Google Play services' ActivityTransition: the transition type constants of activity
// recognition (the transitions themselves are fed by a caller, see transition.TransitionResult).
package com.google.android.gms.location;

public final class ActivityTransition {
    public static final int ACTIVITY_TRANSITION_ENTER = 0;
    public static final int ACTIVITY_TRANSITION_EXIT = 1;

    private ActivityTransition() {
    }
}
