/*
 * Broadcast receiver that turns activity-transition records from an intent extra into
 * TransitionEvent objects and passes each one to the ActivityRecognitionManager. Both clocks are
 * sampled once on entry, so every event from one broadcast shares the same wall-clock and
 * elapsed-realtime reference. If no manager instance is returned, processing stops at that event
 * and the remaining records are dropped.
 */
package com.sylemex.sentiolibrary.activity_recognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import parcel.ParcelReader;

import app.activity.ActivityRecognitionManager;
import app.activity.TransitionEvent;

import location.TransitionRecord;
import transition.TransitionResult;

public class ActivityRecognitionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        TransitionResult result;
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        // Wall-clock time in nanoseconds, matching the unit of elapsedRealtimeNanos; for example,
        // 1,500 ms becomes 1,500,000,000 ns.
        long convert = TimeUnit.NANOSECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS);
        boolean missing = true;
        if ((intent == null ? false : intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT"))) {
            if (!(intent == null || !intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT"))) {
                missing = false;
            }
            if (missing) {
                result = null;
            } else {
                result = ParcelReader.readFromIntent(intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT", TransitionResult.CREATOR);
            }
            for (TransitionRecord event : result.events) {
                TransitionEvent transitionEvent = new TransitionEvent(event, convert, elapsedRealtimeNanos);
                ActivityRecognitionManager instance = ActivityRecognitionManager.getInstance(context);
                if (instance == null) {
                    return;
                }
                instance.onTransitionEvent(transitionEvent);
            }
        }
    }
}
