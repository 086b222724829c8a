/*
 * Posted by ScheduleUpdater for a device it does not update. It finishes the program activity with
 * RESULT_OK without contacting the device.
 */
package com.sylemex.zalnovel.legacy;

import android.app.Activity;

public final class UpdateNotSupportedRunnable implements Runnable {
    public final ScheduleUpdater updater;

    public UpdateNotSupportedRunnable(ScheduleUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.task.activity.setResult(Activity.RESULT_OK);
        updater.task.activity.finish();
    }
}
