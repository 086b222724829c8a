/*
 * Posted by ScheduleUpdater after updateSchedule returns. It finishes the program activity with
 * RESULT_OK on the main thread.
 */
package com.sylemex.zalnovel.legacy;

import android.app.Activity;

public final class UpdateSuccessRunnable implements Runnable {
    public final ScheduleUpdater updater;

    public UpdateSuccessRunnable(ScheduleUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.task.activity.setResult(Activity.RESULT_OK);
        updater.task.activity.finish();
    }
}
