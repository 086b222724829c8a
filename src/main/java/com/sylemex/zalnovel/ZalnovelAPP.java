package com.sylemex.zalnovel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.exoplayer2.util.Util;

import com.sylemex.sentiolibrary.models.Device;

import app.actions.ActionTask;
import app.background.TaskRunner;

import com.sylemex.sentiolibrary.models.Trigger;

import database.MainApplication;

import scan.BeaconListener;

/**
 * The Application the manifest names. It is the one application object: MainApplication holds the
 * shared Volley request queue and the database lock, this class adds the app-wide state the
 * screens and background tasks read (instance, appContext, the pending user uid, the player's user
 * agent) and counts the started activities in MainApplication.counter, so zero means the app is in
 * the background.
 */
public class ZalnovelAPP extends MainApplication implements BeaconListener {
    public static final String TAG = "ZalnovelAPP";
    public static ZalnovelAPP instance;
    public static Context appContext;
    /** Uid of the user whose login just finished; also the name of the developer preferences. */
    public static String userUid;
    /** User agent of the HLS player's HTTP data sources. */
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before any activity is created, so screens and tasks can read them;
        // code that runs before onCreate must not.
        instance = this;
        appContext = getApplicationContext();
        // ExoPlayer's helper joins "Zalnovel" with the app's version name and the Android and
        // ExoPlayer versions.
        userAgent = Util.getUserAgent(this, "Zalnovel");
        // The signed-in user's uid names the per-user preferences (the login sets it again).
        userUid = app.data.User.getUid(this);
        registerActivityLifecycleCallbacks(new ActivityCounter());
        // The app hears what beacon detections lead to (onEnter, onActionExecuted).
        com.sylemex.sentiolibrary.bluetooth.BeaconManager.getInstance(this).listeners.add(this);
    }

    /**
     * Records what a beacon detection led to for a device: 1 when the device's location was
     * entered, 16 when the automated action ran while walking, 17 while in a vehicle and 7 when
     * the activity was unknown.
     */
    public void reportBeaconStatus(Device device, int status) {
        // A null device is logged as "null" instead of failing.
        Log.i(TAG, "beacon status " + status + " for device " + (device != null ? device.uid : null));
    }

    /**
     * A beacon trigger's device was entered: the status is reported and the device's location is
     * entered as a zone (TaskRunner 0), off the scanner's thread.
     */
    @Override
    public void onEnter(Device device, Trigger trigger) {
        // Each detection starts its own thread, so several enters can run at once and finish in
        // any order.
        new Thread(new TaskRunner(0, this, device)).start();
    }

    /**
     * The automated access action of a device ran: the status reported depends on whether the
     * user walks or drives (ActionTask 2).
     */
    @Override
    public void onActionExecuted(Device device) {
        // One thread per executed action; nothing orders it against the enter tasks started in
        // onEnter.
        new Thread(new ActionTask(2, this, device)).start();
    }

    /** Started minus stopped activities, kept in MainApplication.counter. */
    private static final class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Lifecycle callbacks arrive on the main thread, so this count changes from that
            // thread only.
            counter++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count never drops below zero, so a stop without a matching start cannot make the
            // app look as if it is in the foreground.
            if (counter > 0)
                counter--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
