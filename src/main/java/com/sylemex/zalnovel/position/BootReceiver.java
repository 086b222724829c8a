/*
 * Acts only when a user API key is stored. It then reschedules EverouService and runs a
 * StatusPostTask with code 16 on a new thread. When CalendarUtils reports the calendar as active,
 * it also submits the request queue with no payload.
 */
package com.sylemex.zalnovel.position;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.RequestQueue;

import app.clockin.StatusPostTask;
import app.data.User;

import com.sylemex.zalnovel.services.EverouService;

import database.CalendarUtils;

public class BootReceiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = 0;

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent)
    {
        if(User.getApiKey(context)!=null){
            EverouService.schedule(context);
            Thread run = new Thread(new StatusPostTask(16, context));
            run.start();
            if(CalendarUtils.isActive(context)){
                RequestQueue.getInstance(context).submit(null);
            }
        }
    }
}
