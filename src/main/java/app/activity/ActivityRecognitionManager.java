/*
 * Registers activity-transition requests and periodic activity-update requests with a recognition
 * client, both delivered as broadcasts to the same receiver, and turns incoming ENTER transition
 * events into filtered activity states. getInstance returns one shared instance, and constructing
 * it also builds the TransitionFilter and points the filter back at this manager. Request and
 * remove calls are queued on the client's dispatcher and finish in completion listeners;
 * StartUpdatesCallback and StopUpdatesCallback set the active flag under activeLock and broadcast
 * the status. onTransitionEvent maps each ENTER event to an ActivityState, hands it to the filter
 * under the filter's lock, and notifies listeners when the filter reports an update.
 */
package app.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sylemex.sentiolibrary.activity_recognition.ActivityRecognitionReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.callbacks.ResultCallback;

import app.data.User;

import broadcast.BroadcastHelper;

import compat.Permissions;

import account.ActionCallback;

import location.RecognitionClient;
import location.TransitionRequest;
import location.TransitionSetup;
import location.TransitionSpec;

import recognition.RemoveTransitionsCall;
import recognition.RemoveUpdatesCall;
import recognition.RequestTransitionsCall;
import recognition.RequestUpdatesCall;

import results.Checks;
import results.TaskConverter;

public final class ActivityRecognitionManager
{
    /**
     * Observers notified by onTransitionEvent after the filter accepts a state.
     */
    public final ArrayList<app.activity.ActivityListener> listeners;
    /**
     * Guards creation of the shared instance in getInstance.
     */
    public static final Object INSTANCE_LOCK = new Object();
    public static ActivityRecognitionManager instance = null;
    public final Context context;
    public final TransitionFilter transitionFilter;
    public final BroadcastHelper activityClient;
    public final RecognitionClient recognitionClient;
    /**
     * True after periodic updates start successfully, until a successful removal; read and written
     * under activeLock.
     */
    public boolean active = false;
    public final Object activeLock = new Object();
    /**
     * Created lazily by requestUpdates, then cancelled and cleared by StopUpdatesCallback, so a
     * later start builds a fresh one.
     */
    public PendingIntent updatePendingIntent = null;
    /**
     * Checked by TransitionFilter.stopIfIdle, which skips the stop state while this is true; read
     * under removingLock.
     */
    public boolean removing = false;
    public final Object removingLock = new Object();
    /**
     * Created once by requestTransitionUpdates under removingLock and reused by later transition
     * requests and by removeTransitionUpdates.
     */
    public PendingIntent transitionPendingIntent = null;
    /**
     * While true, requestTransitionUpdates does nothing.
     */
    public boolean started = false;
    /**
     * Fallback update interval of 20 000 ms, used when no per-user setting is stored.
     */
    public static final long DEFAULT_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(20);

    /**
     * Creates the instance on the first call while holding INSTANCE_LOCK, so concurrent callers
     * cannot build two; it stores the application context, so the long-lived instance does not
     * hold on to the caller's context.
     */
    public static ActivityRecognitionManager getInstance (Context c) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new ActivityRecognitionManager(c.getApplicationContext());
            }
            return instance;
        }
    }

    public ActivityRecognitionManager (Context context)
    {
        this.context = context;
        activityClient = BroadcastHelper.getInstance(context);
        transitionFilter = new TransitionFilter();
        // The back-reference lets the filter call isActive and isRemoving when deciding whether to
        // emit a stop state.
        transitionFilter.manager = this;
        listeners = new ArrayList<>();
        recognitionClient = new RecognitionClient(context);
    }

    /**
     * Builds one spec per set flag, in USER_ACTIVITIES order; with every ENTER flag true and every
     * EXIT flag false, this yields six ENTER specs and no EXIT specs.
     */
    public static TransitionRequest createRequest () {
        // Create the array of activities and transitions to monitor for.
        int USER_ACTIVITIES[] = { // Ordered for compatibility with SensorFilter
            0, // DetectedActivity.IN_VEHICLE,
            1, // DetectedActivity.ON_BICYCLE,
            8, // DetectedActivity.RUNNING,
            2, // DetectedActivity.ON_FOOT,
            7, // DetectedActivity.WALKING,
            3  // DetectedActivity.STILL
        };
        boolean USER_ACTIVITY_ENTER[] = {
            true, // DetectedActivity.IN_VEHICLE,
            true, // DetectedActivity.ON_BICYCLE,
            true, // DetectedActivity.RUNNING,
            true, // DetectedActivity.ON_FOOT,
            true, // DetectedActivity.WALKING,
            true  // DetectedActivity.STILL
        };
        boolean USER_ACTIVITY_EXIT[] = {
            false, // DetectedActivity.IN_VEHICLE,
            false, // DetectedActivity.ON_BICYCLE,
            false, // DetectedActivity.RUNNING,
            false, // DetectedActivity.ON_FOOT,
            false, // DetectedActivity.WALKING,
            false  // DetectedActivity.STILL
        };
        List<TransitionSpec> transitionList = new ArrayList<>();
        for (int activityIndex = 0; activityIndex < USER_ACTIVITIES.length; ++activityIndex) {
            if (USER_ACTIVITY_ENTER[activityIndex]) {
                TransitionSetup.prepare();
                TransitionSpec.validateTransitionType(0); // ActivityTransition.ACTIVITY_TRANSITION_ENTER
                // Guards against the -1 marker for an unset activity type before the spec is
                // built.
                Checks.checkArgument("Activity type not set.", USER_ACTIVITIES[activityIndex] != -1);
                TransitionSpec transition = new TransitionSpec (
                        USER_ACTIVITIES[activityIndex],
                        0); // ActivityTransition.ACTIVITY_TRANSITION_ENTER
                transitionList.add(transition);
            }
            // An EXIT spec is added for an activity only when its EXIT flag is set, so flipping a
            // flag is enough to monitor that edge.
            if (USER_ACTIVITY_EXIT[activityIndex]) {
                TransitionSetup.prepare();
                TransitionSpec.validateTransitionType(1); // ActivityTransition.ACTIVITY_TRANSITION_EXIT
                Checks.checkArgument("Activity type not set.", USER_ACTIVITIES[activityIndex] != -1);
                TransitionSpec transition = new TransitionSpec (
                        USER_ACTIVITIES[activityIndex],
                        1); // ActivityTransition.ACTIVITY_TRANSITION_EXIT
                transitionList.add(transition);
            }
        }
        // Only the transition list is supplied; the other two arguments are null.
        TransitionRequest request = new TransitionRequest(null, transitionList, null);
        return request;
    }

    /**
     * Reads the per-user interval in seconds from the SharedPreferences file named after the uid
     * and converts it to milliseconds. An empty uid, a missing key (read as -1) or any negative
     * value keeps the 20 000 ms default. For example, a stored 30 gives 30 000 ms and a stored 0
     * gives 0 ms.
     */
    public static long getUpdateIntervalMillis(Context context)
    {
        long returnValue = DEFAULT_INTERVAL_MILLIS;
        String username = User.getUid(context);
        if (!username.isEmpty()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(username, Context.MODE_PRIVATE);
            long updateIntervalSeconds = sharedPreferences.getInt("activity_updates_interval", -1);
            if (updateIntervalSeconds >= 0) {
                returnValue = TimeUnit.SECONDS.toMillis(updateIntervalSeconds);
            }
        }
        return returnValue;
    }

    /**
     * Read under removingLock so the caller sees the value last written under the same lock.
     */
    public final boolean isRemoving () {
        synchronized (removingLock)
        {
            return removing;
        }
    }

    public final boolean isActive () {
        synchronized (activeLock)
        {
            return active;
        }
    }

    /**
     * Does nothing if started is set, or if on Android 10 (Q) and later the ACTIVITY_RECOGNITION
     * runtime permission is not granted; in those cases nothing is queued and no listener runs.
     */
    public final void requestTransitionUpdates (TransitionRequest request) {
        if (!started && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Permissions.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED)) {
            synchronized (removingLock) {
                if (transitionPendingIntent == null) {
                    Intent intent = new Intent(context, ActivityRecognitionReceiver.class);
                    // FLAG_MUTABLE lets result data be filled into the intent when it is sent;
                    // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
                    int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                    transitionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
                }
            }
            com.google.android.gms.common.api.GoogleApi client = recognitionClient;
            // Read after the lock is released; it was set just above if it had been null.
            PendingIntent pendingIntent = transitionPendingIntent;
            RequestTransitionsCall call = new RequestTransitionsCall(client.apiClient, request, pendingIntent);
            // The outcome is handled only by the completion listener attached below.
            client.apiClient.dispatcher.enqueue(1, call);
            TaskConverter.toTask(call).addOnCompleteListener(new ActionCallback(2, this, null));
        }
    }

    /**
     * Uses the same SDK and permission check as transitions but has no started guard; success
     * shows up only when StartUpdatesCallback sets active.
     */
    public final void requestUpdates(long updateIntervalMillis) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Permissions.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
            synchronized (activeLock) {
                // Created under activeLock because StopUpdatesCallback clears this field under the
                // same lock.
                if (updatePendingIntent == null) {
                    Intent intent = new Intent(context, ActivityRecognitionReceiver.class);
                    int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                    updatePendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
                }
            }
            com.google.android.gms.common.api.GoogleApi client = recognitionClient;
            PendingIntent pendingIntent = updatePendingIntent;
            RequestUpdatesCall call = new RequestUpdatesCall(client.apiClient, updateIntervalMillis, pendingIntent);
            client.apiClient.dispatcher.enqueue(1, call);
            TaskConverter.toTask(call).addOnCompleteListener(new StartUpdatesCallback(this));
        }
    }

    /**
     * Queues removal of transition monitoring for the stored transition PendingIntent; completion
     * goes to a ResultCallback.
     */
    public final void removeTransitionUpdates () {
        PendingIntent intent = transitionPendingIntent;
        com.google.android.gms.common.api.GoogleApi client = recognitionClient;
        RemoveTransitionsCall call = new RemoveTransitionsCall(client.apiClient, intent);
        client.apiClient.dispatcher.enqueue(1, call);
        TaskConverter.toTask(call).addOnCompleteListener(new ResultCallback(1, this, null));
    }

    /**
     * Queues removal of periodic updates; on success StopUpdatesCallback clears active, may push a
     * stop state and cancels the update PendingIntent.
     */
    public final void removeUpdates () {
        PendingIntent pendingIntent = updatePendingIntent;
        com.google.android.gms.common.api.GoogleApi client = recognitionClient;
        RemoveUpdatesCall call = new RemoveUpdatesCall (client.apiClient, pendingIntent);
        client.apiClient.dispatcher.enqueue(1, call);
        TaskConverter.toTask(call).addOnCompleteListener(new StopUpdatesCallback(this));
    }

    /**
     * EXIT events and TILTING produce no state, so listeners are not notified for them.
     */
    public final void onTransitionEvent (TransitionEvent transitionEvent) {
        transitionEvent.toString();
        boolean updated = false;
        // update and the filter's other state methods are synchronized on the same object, so
        // holding its monitor keeps the mapping and the update together.
        synchronized (transitionFilter) {
            if (transitionEvent.transitionType == 0) { // ActivityTransition.ACTIVITY_TRANSITION_ENTER
                ActivityState state;
                // Several detected types collapse into the four ActivityType values: IN_VEHICLE
                // and ON_BICYCLE become VEHICLE, while RUNNING, WALKING, ON_FOOT and any unlisted
                // type become WALKING.
                switch (transitionEvent.activityType) {
                    case 0: // DetectedActivity.IN_VEHICLE
                    case 1: // DetectedActivity.ON_BICYCLE
                        state = new ActivityState(ActivityType.VEHICLE, RequestType.TRANSITION);
                        break;
                    case 3: // DetectedActivity.STILL
                        state = new ActivityState(ActivityType.STILL, RequestType.TRANSITION);
                        break;
                    case 4: // DetectedActivity.UNKNOWN
                        state = new ActivityState(ActivityType.UNKNOWN, RequestType.TRANSITION);
                        break;
                    case 5: // DetectedActivity.TILTING
                        state = null;
                        break;
                    default: // RUNNING, WALKING, ON_FOOT and any other type
                        state = new ActivityState(ActivityType.WALKING, RequestType.TRANSITION);
                        break;
                }
                if (state != null) {
                    // notifyNanos is truncated to milliseconds and replaces the construction time
                    // that ActivityState set; for example, 1 500 000 000 000 000 ns becomes 1 500
                    // 000 000 000 ms.
                    long notifyMillis = TimeUnit.MILLISECONDS.convert(transitionEvent.notifyNanos, TimeUnit.NANOSECONDS);
                    Calendar notifyCalendar = Calendar.getInstance();
                    notifyCalendar.setTimeInMillis(notifyMillis);
                    state.timestamp = notifyCalendar;
                    // update returns true for a changed type, for a repeat of the last requested
                    // type, and when a delayed STILL switch is queued.
                    updated = transitionFilter.update(state);
                }
            }
        }
        // Listeners run after the filter lock is released, on the thread that delivered the event.
        if (updated) {
            for (app.activity.ActivityListener listener : listeners) {
                listener.onTransition();
            }
        }
    }
}
