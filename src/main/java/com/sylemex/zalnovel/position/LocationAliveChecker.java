/*
 * Holds the static state and helpers shared by the watchdog that checks whether the position
 * service answers. The job marks a check as running, registers pingReceiver and posts
 * timeoutRunnable on the handler. Whichever comes first, the answer or the timeout, calls
 * recordPing. recordPing stores the outcome under "ping" in the "LocationServiceCheckAlive"
 * preferences, then calls stopChecks to tear the check down and notify the callback. isCheckDue
 * reads that stored ping together with the job's last_execution time.
 */
package com.sylemex.zalnovel.position;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public final class LocationAliveChecker {

    // Told when a check has ended, so the job that started it can be finished.
    public interface AliveCheckCallback {
        void onChecksFinished();
    }

    /**
     * 15 + 30 minutes = 45 minutes = 2,700,000 ms between executions before isCheckDue reports a
     * check as due.
     */
    public static final long aliveWindow = TimeUnit.MINUTES.toMillis(15) + TimeUnit.MINUTES.toMillis(30);
    /**
     * 30,000 ms: how long the job waits for the service's answer before the timeout records a
     * missed ping.
     */
    public static final long retryDelay = TimeUnit.SECONDS.toMillis(30);

    /**
     * Guards against a second check starting while one is running; the job and stopChecks both
     * synchronize on it.
     */
    public static Boolean running = false;
    public static Handler handler = null;
    public static AliveCheckReceiver pingReceiver = null;
    public static AliveCheckRunnable timeoutRunnable = null;

    public static void recordPing(Context context, boolean pingReceived, AliveCheckCallback callback) {
        // Cancels the pending timeout first, so an answer that arrives in time is not followed by
        // the timeout recording false.
        if(timeoutRunnable != null) {
            LocationAliveChecker.handler.removeCallbacks(timeoutRunnable);
        }
        Boolean ping = pingReceived;
        SharedPreferences.Editor pingEditor = context.getSharedPreferences("LocationServiceCheckAlive", Context.MODE_PRIVATE).edit();
        if(ping != null)pingEditor.putBoolean("ping", ping );
        else pingEditor.remove("ping");
        // commit writes synchronously, so the next job run's isCheckDue sees this outcome.
        pingEditor.commit();
        stopChecks(context, callback);
    }

    public static void stopChecks(Context context, AliveCheckCallback callback) {
        synchronized (running) {
            // When no check is running, this returns before the callback, so that callback is not
            // called.
            if(!running) return;
            if(pingReceiver != null) {
                try {
                    // Unregister failures are ignored; the reference is cleared either way.
                    context.unregisterReceiver(pingReceiver);
                } catch (Exception ex) {
                }
                pingReceiver = null;
            }
            if(timeoutRunnable != null) {
                handler.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
            }
            running = false;
        }
        // Called outside the lock; in the job this calls jobFinished.
        if(callback != null) {
            callback.onChecksFinished();
        }
    }

    /**
     * A stored false ping always makes a check due. Otherwise a check is due only if
     * last_execution exists and at least 45 minutes of elapsed realtime have passed. For example,
     * stored 1,000,000 and now 3,800,000 differ by 2,800,000, which is at least 2,700,000, so the
     * result is true. elapsedRealtime restarts at boot, so currentTime > lastExecution rejects a
     * stored time from before a reboot. A missing last_execution returns false.
     */
    public static boolean isCheckDue(Context context) {
        Boolean ping = null;
        SharedPreferences pingPreferences = context.getSharedPreferences("LocationServiceCheckAlive", Context.MODE_PRIVATE);
        if(pingPreferences.contains("ping")) ping = pingPreferences.getBoolean("ping", true);

        if(ping != null && !ping) {
            return true;
        }

        long currentTime = SystemClock.elapsedRealtime();

        Long lastExecution = null;
        SharedPreferences executionPreferences = context.getSharedPreferences("LocationServiceCheckAlive", Context.MODE_PRIVATE);
        if(executionPreferences.contains("last_execution"))lastExecution = executionPreferences.getLong("last_execution", 0);

        if(lastExecution != null) {
            return (currentTime > lastExecution && currentTime - lastExecution >= LocationAliveChecker.aliveWindow);
        }
        return false;
    }
}
