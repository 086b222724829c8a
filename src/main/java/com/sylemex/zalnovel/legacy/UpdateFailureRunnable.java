/*
 * Posted by ScheduleUpdater when updateSchedule throws. It finishes the program activity with
 * RESULT_OK, the same result code as the success path.
 */
package com.sylemex.zalnovel.legacy;

import android.app.Activity;

public final class UpdateFailureRunnable implements Runnable {
    public final ScheduleUpdater updater;

    public UpdateFailureRunnable(ScheduleUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.task.activity.setResult(Activity.RESULT_OK);
        updater.task.activity.finish();
    }
}
