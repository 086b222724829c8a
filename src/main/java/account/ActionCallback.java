/*
 * Routes Volley responses and Play services Task completions to one of several handlers, chosen by
 * the integer `type` given at construction. The same object casts `target` and `argument` to
 * whatever types the chosen branch expects, so the creator must pair each type code with matching
 * objects or a ClassCastException follows. In onResponse, type 0 starts a TaskRunner thread for
 * the account manager, and every other type passes the JSON array to a background runnable for the
 * friends loader. In onComplete, type 2 updates activity-recognition state under a lock and
 * broadcasts it, type 3 hands a location to a listener, and every other type goes to the Google
 * Pay repository.
 */
package account;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.stripe.android.googlepaylauncher.DefaultGooglePayRepository;

import java.util.Calendar;

import org.json.JSONArray;

import app.activity.ActivityListener;
import app.activity.ActivityRecognitionManager;
import app.background.TaskRunner;
import app.callbacks.BackgroundTaskRunnable;
import geofencing.GeofenceManager;
import geofencing.LocationPermissions;
import com.android.volley.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Wrappers de callback. Cada instância atende a uma resposta ou a uma Task, com duas referências
 * arbitrárias do escopo (target e argument). O campo `type` escolhe qual ramo executar.
 */
public final class ActionCallback implements Response.Listener, OnCompleteListener {
    public final Object argument;

    public final Object target;
    /**
     * A code means something different in each method. For example, type 2 selects the
     * activity-recognition branch in onComplete but falls to the friends-loader default in
     * onResponse.
     */
    public final int type;

    public ActionCallback(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onResponse(Object response) {
        switch (this.type) {
            case 0: {
                UserAccountManager manager = (UserAccountManager) this.target;
                Context context = (Context) this.argument;

                // The work runs on a new thread rather than on the response thread, with runnable
                // code 14.
                new Thread(new TaskRunner(14, manager, context)).start();
                return;
            }

            default: {
                FriendsLoader loader = (FriendsLoader) this.target;
                Context context = (Context) this.argument;
                // Assumes the response body is a JSONArray; any other body type throws
                // ClassCastException here.
                JSONArray array = (JSONArray) response;
                // Throws NullPointerException early if the target is null, before any thread is
                // started.
                loader.getClass();

                new Thread(new BackgroundTaskRunnable(loader, array, context, 2)).start();
            }
        }
    }

    @Override
    public final void onComplete(Task taskResult) {
        switch (this.type) {
            case 2: {
                final ActivityRecognitionManager manager = (ActivityRecognitionManager) this.target;
                manager.getClass();
                final Intent intent = new Intent("ACTIVITY_TRANSITIONS_STATUS");
                // The removingLock covers the writes to removing and started and the read into the
                // intent, so the broadcast status matches the state set in this same block.
                synchronized (manager.removingLock) {
                    if (taskResult.isSuccessful()) {
                        // removing is set only on success. After a failed task the intent carries
                        // whatever value removing already had.
                        manager.removing = true;
                        Calendar.getInstance();
                        // Listeners are told only on the first change of started from false to
                        // true; later successful completions notify no one.
                        if (!manager.started) {
                            manager.started = true;

                            for (ActivityListener listener : manager.listeners) {
                                listener.onActiveChanged(manager.started);
                            }
                        }
                    }

                    intent.putExtra("status", manager.removing);
                }

                // Sent after the synchronized block ends, using the status captured inside it.
                manager.activityClient.sendBroadcast(intent);
                return;
            }

            case 3: {
                final GeofenceManager manager = (GeofenceManager) this.target;
                final androidx.compose.ui.platform.PositionRequestListener callback = (androidx.compose.ui.platform.PositionRequestListener) this.argument;
                Object lock = GeofenceManager.LOCK;
                manager.getClass();
                // With no callback the task result is dropped.
                if (callback != null) {
                    if (taskResult.isSuccessful()) {
                        Location location = (Location) taskResult.getResult();
                        // A mock-provider fix is reported as null, the same as a failure, unless
                        // mock locations are allowed for this context. A successful task with a
                        // null result passes null through.
                        if (location != null && location.isFromMockProvider() && !LocationPermissions.isMockLocationAllowed(manager.context)) {
                            callback.onPosition(null);
                        } else {
                            callback.onPosition(location);
                        }
                    } else {
                        callback.onPosition(null);
                    }
                }

                return;
            }

            default: {
                final DefaultGooglePayRepository repository = (DefaultGooglePayRepository)this.target;
                final Object pendingKey = this.argument;
                // The stored argument is passed back as the key alongside the finished task.
                DefaultGooglePayRepository.a(repository, pendingKey, taskResult);
            }
        }
    }
}
