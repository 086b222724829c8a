/*
 * Runs on a worker thread once the schedule save request has answered. It pushes that schedule to
 * the device whose row in the local "device" table matches the activity's "uid" extra. A device
 * that is neither gobytouch nor a Plug30Device gets the not-supported runnable. Any other device
 * gets updateSchedule, then the success or failure runnable. Each outcome is posted to the main
 * looper, where it ends the activity.
 */
package com.sylemex.zalnovel.legacy;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;

import app.device.Plug30Device;

import database.DatabaseHelper;

public final class ScheduleUpdater implements Runnable {
    public final UpdateScheduleTask task;

    public ScheduleUpdater(UpdateScheduleTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Cursor c = DatabaseHelper.getInstance(task.activity).getReadableDatabase().query("device", null, "uid=?", new String[]{task.activity.getIntent().getStringExtra("uid")}, null, null, null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            try {
                Device device = Device.parseCursor(c);
                c.close();
                if (!device.isGobytouch() && !(device instanceof Plug30Device)) {
                    new Handler(Looper.getMainLooper()).post(new UpdateNotSupportedRunnable(this));
                } else {
                    try {
                        device.updateSchedule(task.activity, task.schedule);
                        new Handler(Looper.getMainLooper()).post(new com.sylemex.zalnovel.legacy.UpdateSuccessRunnable(this));
                    } catch (FailureDeviceActionException e) {
                        e.printStackTrace();
                        new Handler(Looper.getMainLooper()).post(new UpdateFailureRunnable(this));
                    }
                }
            } catch (DeviceTypeNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            // With no matching row nothing is posted, so the activity stays open.
            c.close();
        }
    }
}
