/*
 * Runs the position-service watchdog as a periodic JobService. schedule registers job 3002 every
 * 15 minutes and keeps it over reboots. onStartJob does nothing new if a check is already running.
 * Otherwise it marks one as running, asks isCheckDue and stores the current last_execution. When
 * isCheckDue returns false, the job pings the service and waits up to 30 seconds for the answer or
 * the timeout. When it returns true, the job ends the check at once. The callback calls
 * jobFinished whenever LocationAliveChecker ends a check.
 */
package com.sylemex.zalnovel.position;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class LocationServiceCheckAliveJob extends JobService {

    /** Schedules the check every 15 minutes (kept over reboots); an existing one is replaced. */
    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(3002, new ComponentName(context, LocationServiceCheckAliveJob.class))
                .setPeriodic(TimeUnit.MINUTES.toMillis(15)).setPersisted(true).build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        LocationAliveChecker.AliveCheckCallback callback = new LocationAliveChecker.AliveCheckCallback() {
            @Override
            public void onChecksFinished() {
                // Passing false means this run is not retried; the periodic schedule still
                // triggers the next run.
                jobFinished(params, false);
            }
        };
        // Stays true only when a check was already running, and then this run finishes at once.
        boolean jobFinished = true;
        synchronized (LocationAliveChecker.running) {
            if(!LocationAliveChecker.running) {
                // Created lazily on the main looper, so the timeout runnable runs on the main
                // thread.
                if(LocationAliveChecker.handler == null) LocationAliveChecker.handler = new Handler(Looper.getMainLooper());
                LocationAliveChecker.running = true;
                // Must run before last_execution is overwritten below, because isCheckDue compares
                // against the previous stored time.
                boolean positionReceived = LocationAliveChecker.isCheckDue(this);
                Long executionTime = SystemClock.elapsedRealtime();
                SharedPreferences.Editor executionEditor = getSharedPreferences("LocationServiceCheckAlive", Context.MODE_PRIVATE).edit();
                if(executionTime != null) executionEditor.putLong("last_execution", executionTime);
                else executionEditor.remove("last_execution");
                executionEditor.commit();
                if(!positionReceived) {
                    // A runnable or receiver left over from an earlier check is reused, not
                    // replaced.
                    if (LocationAliveChecker.timeoutRunnable == null) LocationAliveChecker.timeoutRunnable = new AliveCheckRunnable(this, callback);
                    if(LocationAliveChecker.pingReceiver == null) {
                        LocationAliveChecker.pingReceiver = new AliveCheckReceiver(callback);
                        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this
                        // receiver.
                        registerReceiver(LocationAliveChecker.pingReceiver,
                                new IntentFilter(PositionService.ACTION_ALIVE), Context.RECEIVER_NOT_EXPORTED);
                    }
                    // A running position service answers the ping.
                    sendBroadcast(new Intent(PositionService.ACTION_PING).setPackage(getPackageName()));
                    // After 30 s, the runnable records false unless an answer has already removed
                    // it.
                    LocationAliveChecker.handler.postDelayed(LocationAliveChecker.timeoutRunnable, LocationAliveChecker.retryDelay);
                } else {
                    LocationAliveChecker.stopChecks(this, callback);
                }
                jobFinished = false;
            }
        }
        if(jobFinished) {
            jobFinished(params, false);
        }
        // true tells the system the work may continue; it waits for jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) { return true; }

}
