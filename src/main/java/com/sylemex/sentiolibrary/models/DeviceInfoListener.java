/*
 * Applies a device-info reply to the host, stamps it with the current UTC time and caches it. It
 * then reports 0 through statusResult and wakes one waiter on that array.
 */
package com.sylemex.sentiolibrary.models;

import android.content.Context;

import com.android.volley.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public final class DeviceInfoListener implements Response.Listener {
    public final Device host;
    public final Context context;
    public final int[] statusResult;

    public DeviceInfoListener(Context context, Device host, int[] statusResult) {
        this.host = host;
        this.context = context;
        this.statusResult = statusResult;
    }
    @Override
    public final void onResponse(Object response) {
        JSONObject resp = (JSONObject) response;
        host.parse(resp);

        // The stamp uses the pattern "yyyy-MM-dd HH:mm:ss" in UTC with a 24-hour clock, so a time
        // of five past two in the afternoon prints as 14:05:00.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("utc"));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("utc"));
        host.checkedDatetime = format.format(calendar.getTime());
        // Caching happens before the notify, so a woken waiter finds the host already cached.
        host.cache(context);

        synchronized (statusResult) {
            statusResult[0] = 0;
            statusResult.notify();
        }
    }
}
