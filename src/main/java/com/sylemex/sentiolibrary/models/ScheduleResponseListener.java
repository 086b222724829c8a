/*
 * ZalnovelApiTask whose reply handler ignores the response text and starts ScheduleUpdateRunnable
 * on a new thread, which sends the schedule by the device's communication method and reports
 * through result.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import api.ZalnovelApiTask;

public final class ScheduleResponseListener extends ZalnovelApiTask {
    public final Device device;
    public final Context targetContext;
    public final Schedule schedule;
    public final int[] result;

    public ScheduleResponseListener(final Device device, final Context context, final Context targetContext, final Schedule schedule, final int[] result) {
        super(context);
        this.device = device;
        this.targetContext = targetContext;
        this.schedule = schedule;
        this.result = result;
    }

    @Override
    public final void cacheLocationResponse(String response) {
        (new Thread(new ScheduleUpdateRunnable(this))).start();
    }
}
