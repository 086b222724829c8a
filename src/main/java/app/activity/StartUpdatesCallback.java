/*
 * Completion listener for starting periodic updates: on success it sets the manager's active flag,
 * and in every case it broadcasts ACTIVITY_UPDATES_STATUS with the flag's current value.
 */
package app.activity;

import android.content.Intent;

import java.util.Calendar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class StartUpdatesCallback implements OnCompleteListener<Void>
{
    public final ActivityRecognitionManager manager;

    public StartUpdatesCallback(ActivityRecognitionManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<Void> task) {
        Intent userActivityIntent = new Intent("ACTIVITY_UPDATES_STATUS");
        // The flag is written and read under activeLock, and the broadcast goes out after the lock
        // is released.
        synchronized (manager.activeLock) {
            if (task.isSuccessful()) {
                manager.active = true;
                Calendar.getInstance();
            }
            userActivityIntent.putExtra("status", manager.active);
        }
        manager.activityClient.sendBroadcast(userActivityIntent);
    }
}
