/*
 * API request that sends a schedule to the server. When a response arrives, its text is ignored
 * and a ScheduleUpdater thread pushes the same schedule to the device. The held activity receives
 * the outcome.
 */
package com.sylemex.zalnovel.legacy;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Schedule;

import api.ZalnovelApiTask;

public final class UpdateScheduleTask extends ZalnovelApiTask {
    public final ZalnovelThermostatProgramActivity activity;
    public final Schedule schedule;

    public UpdateScheduleTask(ZalnovelThermostatProgramActivity activity, Context context, Schedule schedule) {
        super(context);
        this.activity = activity;
        this.schedule = schedule;
    }

    @Override
    public void cacheLocationResponse(String response) {
        new Thread(new ScheduleUpdater(this)).start();
    }
}
