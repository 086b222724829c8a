/*
 * Completion listener for removing periodic updates: on success it clears the active flag, lets
 * the filter emit a stop state and cancels the update PendingIntent, then broadcasts
 * ACTIVITY_UPDATES_STATUS.
 */
package app.activity;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class StopUpdatesCallback implements OnCompleteListener<Void>
{
    public final ActivityRecognitionManager manager;

    public StopUpdatesCallback(ActivityRecognitionManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<Void> task) {
        ActivityRecognitionManager manager = this.manager;
        Intent userActivityIntent = new Intent("ACTIVITY_UPDATES_STATUS");
        synchronized (manager.activeLock) {
            if (task.isSuccessful()) {
                manager.active = false;
                // active is already false here, so stopIfIdle pushes UNKNOWN/STOP unless removing
                // is set.
                manager.transitionFilter.stopIfIdle();
                // Clearing the field makes the next requestUpdates create a new PendingIntent.
                if (manager.updatePendingIntent != null) {
                    manager.updatePendingIntent.cancel();
                    manager.updatePendingIntent = null;
                }
                userActivityIntent.putExtra("status", manager.active);
            }
        }
        // Sent on failure too, but then without a status extra.
        manager.activityClient.sendBroadcast(userActivityIntent);
    }
}
