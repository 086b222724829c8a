/*
 * Runs one of two background jobs, chosen by kind. Kind 0 notes that the app went to the
 * background and logs an "_ab" event with an empty bundle at the handle's time. Any other kind may
 * start a sync on the FirebaseInstanceId payload.
 */
package app.measurement;

import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

public final class ServiceCallbackTask implements Runnable {
    public final int kind;
    public final Object payload;

    public ServiceCallbackTask(int i, Object obj) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.payload;
        switch (i) {
            case 0:
                // The payload must match kind, a TimedHandle for 0 and a FirebaseInstanceId
                // otherwise, or the cast throws ClassCastException.
                TimedHandle handle = (TimedHandle) obj;
                BackgroundCallback callback = (BackgroundCallback) handle.owner;
                callback.tracker.ensureReady();
                LifecycleTracker tracker = callback.tracker;
                tracker.logger().debug.log("Application going to the background");
                EventLogger eventLogger = tracker.eventLogger();
                Bundle bundle = new Bundle();
                eventLogger.logEvent(handle.time, bundle, "_ab");
                return;
            default:
                FirebaseInstanceId firebaseInstanceId = (FirebaseInstanceId) obj;
                if (firebaseInstanceId.metadata.isGmscorePresent()) {
                    firebaseInstanceId.startSync();
                    return;
                }
                return;
        }
    }
}
