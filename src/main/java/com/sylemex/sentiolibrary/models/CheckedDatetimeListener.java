/*
 * Volley listener for a device status reply: it parses the JSON into the device, stamps
 * checkedDatetime with the current time, caches the device, then wakes an optional semaphore
 * waiter and an optional ResultHandler that receives the device.
 */
package com.sylemex.sentiolibrary.models;

import com.android.volley.Response;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

import api.ResultHandler;

public final class CheckedDatetimeListener implements Response.Listener {
    public final Device device;
    public final Context context;
    public final Semaphore semaphore;
    public final ResultHandler callback;

    public CheckedDatetimeListener(final Device device, final Context context, final Semaphore semaphore, final ResultHandler callback) {
        this.device = device;
        this.context = context;
        this.semaphore = semaphore;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        final JSONObject jsonObject = (JSONObject) response;
        this.device.parse(jsonObject);
        // Formatter and calendar both use the utc zone id, so the stored text is 24-hour wall time
        // in that zone rather than the phone's local zone.
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("utc"));
        this.device.checkedDatetime = formatter
                .format(Calendar.getInstance(TimeZone.getTimeZone("utc")).getTime());
        // Cached before the semaphore is released, so a thread blocked on it finds the stored
        // device; caching happens whatever parse returned.
        this.device.cache(this.context);
        if (this.semaphore != null) {
            this.semaphore.release();
        }
        if (this.callback != null) {
            this.callback.onSuccess(this.device);
        }
    }
}
