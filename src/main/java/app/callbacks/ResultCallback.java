/*
 * Handles the completion of a Play services Task in one of two ways, picked by kind. Kind 1
 * finishes removing activity recognition updates on an ActivityRecognitionManager and broadcasts
 * the outcome. Every other kind passes the object in first, the JSON in second and the task to
 * StripeGooglePayActivity.f.
 */
package app.callbacks;

import android.app.PendingIntent;
import android.content.Intent;

import com.sylemex.zalnovel.utils.ui.VideoView2.FullScreenClickListener;
import com.stripe.android.googlepaylauncher.StripeGooglePayActivity;

import org.json.JSONObject;

import app.activity.ActivityRecognitionManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ResultCallback implements FullScreenClickListener, OnCompleteListener {

    public final int kind;
    public final Object first;
    public final Object second;

    public ResultCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }


        @Override
        public void onComplete(Task task) {


            switch (this.kind)
            {
                case 1:
                {
                    ActivityRecognitionManager manager = (ActivityRecognitionManager) this.first;

                    final Intent intent = new Intent("ACTIVITY_UPDATES_STATUS");

                    // The lock covers both clearing removing and reading it into the extra, so
                    // another thread holding removingLock cannot change it in between. The
                    // broadcast is sent after the lock is released.
                    synchronized (manager.removingLock)
                    {
                        if (task.isSuccessful())
                        {

                            manager.removing = false;
                            manager.transitionFilter.stopIfIdle();
                            final PendingIntent pendingIntent = manager.transitionPendingIntent;
                            if (pendingIntent != null)
                            {
                                pendingIntent.cancel();
                                manager.transitionPendingIntent = null;
                            }
                        }
                        // On success this is false; on failure it is whatever removing already
                        // held.
                        intent.putExtra("status", manager.removing);
                    }
                    manager.activityClient.sendBroadcast(intent);
                    return;
                }
                default:
                {

                    final JSONObject result = (JSONObject) this.second;
                    StripeGooglePayActivity.f((StripeGooglePayActivity) this.first, result, task);
                }
            }
        }
    }
