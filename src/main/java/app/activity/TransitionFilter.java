/*
 * Debounces activity states before they become current. A repeat of the last requested type is
 * absorbed, and a switch from a moving state to STILL takes effect only after five minutes with no
 * other change. Any other new type replaces current at once and keeps the old one as previous. The
 * delayed switch runs on a dedicated handler thread, and every state-changing method synchronizes
 * on the filter, which the manager also locks around update.
 */
package app.activity;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.TimeUnit;

public final class TransitionFilter
{
    /**
     * The last state passed to update, whether or not it was applied; the delayed STILL switch
     * applies whatever this holds when it fires.
     */
    public volatile ActivityState lastRequested = new ActivityState(ActivityType.UNKNOWN, RequestType.INITIAL);
    public volatile ActivityState current = new ActivityState(ActivityType.UNKNOWN, RequestType.INITIAL);
    public volatile ActivityState previous = new ActivityState(ActivityType.UNKNOWN, RequestType.INITIAL);
    public Handler handler = null;
    public static final long STOP_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(5);
    /**
     * The queued delayed switch, or null when none is pending.
     */
    public Runnable pendingStop = null;
    public ActivityRecognitionManager manager = null;

    public TransitionFilter () {
        // Daemon handler thread whose looper runs the delayed STILL switch.
        HandlerThread thread = new HandlerThread("ACTIVITY_RECOGNITION_FILTER");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setDaemon(true);
        thread.start();
        handler = new Handler (thread.getLooper());
        pendingStop = null;
    }

    public final synchronized ActivityState getCurrent () {
        return current;
    }

    public final synchronized ActivityType getCurrentType () {
        // Any state other than VEHICLE, including STILL, UNKNOWN or a null current, is reported as
        // WALKING.
        return current != null && current.activityType == ActivityType.VEHICLE ? ActivityType.VEHICLE : ActivityType.WALKING;
    }

    public final synchronized ActivityState getPrevious () {
        return previous;
    }

    /**
     * Emits an UNKNOWN/STOP state unless updates are active or removing is set; the state goes
     * through update like any other.
     */
    public final void stopIfIdle () {
        if (!manager.isActive() && !manager.isRemoving()) {
            update (new ActivityState(ActivityType.UNKNOWN, RequestType.STOP));
        }
    }

    public final synchronized boolean advance(ActivityState state) {
        // Types are compared rather than instances, so a new state with the current type leaves
        // current and previous unchanged and returns false.
        if (state != null && !state.equals(current)) {
            previous = current;
            current = state;
            return true;
        }
        return false;
    }

    public final synchronized boolean update (ActivityState state) {
        if (handler == null) {
            return false;
        }

        // A state with the same type as the last request is recorded and reported as handled,
        // without touching current or a pending delayed switch.
        boolean same = this.lastRequested.equals(state);
        lastRequested = state;
        if (same) {
            return true;
        }
        // Any other new request cancels a pending delayed switch, so STILL must hold for the whole
        // delay.
        if (pendingStop != null) {
            handler.removeCallbacks(pendingStop);
            pendingStop = null;
        }

        ActivityState current = getCurrent();
        // Example: current is WALKING and STILL arrives, so the switch is queued five minutes out.
        // If WALKING arrives two minutes later, the switch is removed and advance returns false
        // because current is already WALKING.
        boolean isSlowStill = state.activityType == ActivityType.STILL
            && (current.activityType == ActivityType.WALKING || current.activityType == ActivityType.VEHICLE);
        if (isSlowStill) {
            // Only accept STILL after a moving state once it has lasted for the delay
            pendingStop = new Runnable() {
                @Override
                public void run() {
                    synchronized (TransitionFilter.this) {
                        // The switch may already be running and waiting for this lock when update
                        // removes it; the null check stops it from applying a newer request.
                        if (pendingStop == null) {
                            // Canceled in the meantime
                            return;
                        }
                        advance(lastRequested);
                    }
                }
            };
            // Returns whether the Runnable was queued, not whether current changed.
            return handler.postDelayed(pendingStop, STOP_DELAY_MILLIS);
        }

        return advance (state);
    }
}
