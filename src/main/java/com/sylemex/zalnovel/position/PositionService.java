/*
 * Keeps position updates running and answers the watchdog's ping. From Android O on, onCreate
 * creates a minimum-importance notification channel and runs the service in the foreground. It
 * also registers pingAnswer for ACTION_PING. onStartCommand stops the service if fine location is
 * not granted. Otherwise it schedules the watchdog job and starts location updates on the shared
 * GeofenceManager unless a position request is already active. onDestroy unregisters the ping
 * receiver and removes the position updates.
 */
package com.sylemex.zalnovel.position;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.LocationPermissionsAreNotAllowedException;

import geofence.GeofenceManager;

import geofencing.PositionRequest;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import broadcast.BroadcastHelper;

public class PositionService extends Service {
    /** The watchdog job's ping, and this service's answer to it. */
    public static final String ACTION_PING = "LocationServiceCheckAlive.PING";
    /**
     * The job's AliveCheckReceiver listens for this action; receiving it ends the check as a
     * received ping.
     */
    public static final String ACTION_ALIVE = "LocationServiceCheckAlive.ALIVE";

    /**
     * Registered in onCreate and unregistered in onDestroy, so the service answers pings only
     * while it exists.
     */
    public final BroadcastReceiver pingAnswer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setPackage limits delivery to this app's receivers.
            sendBroadcast(new Intent(ACTION_ALIVE).setPackage(getPackageName()));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Below Android O there is no channel or foreground notification, so the service runs as a
        // plain started service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("location_service_channel",
                    getString(R.string.location_service_channel), NotificationManager.IMPORTANCE_MIN);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "location_service_channel");
            notification.setSmallIcon(R.drawable.ic_launcher);
            notification.setContentTitle(getString(R.string.location_service_channel));
            notification.setContentText(getString(R.string.location_service_channel_description));
            // 8907 is the id of the ongoing notification for the foreground service.
            startForeground(8907, notification.build());
        }

        // The returned instance is not kept; only the call itself takes effect.
        BroadcastHelper.getInstance(this);
        // Not exported, so only this app's ping broadcasts reach pingAnswer.
        registerReceiver(pingAnswer, new IntentFilter(ACTION_PING), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(pingAnswer);
        GeofenceManager.getInstance(this).removePositionUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location the service stops, and START_NOT_STICKY keeps the system from
        // recreating it.
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Each start schedules the watchdog again, replacing any existing job with the same id.
        LocationServiceCheckAliveJob.schedule(this);
        GeofenceManager tracker = GeofenceManager.getInstance(this);
        try {
            // Locking on the shared tracker stops two concurrent starts from both creating a
            // request. positionRequest is set only after startLocationUpdates returns, so a
            // permission exception leaves it null and the next start tries again.
            synchronized (tracker) {
                if (tracker.positionRequest == null) {
                    PositionRequest request = tracker.createPositionRequest();
                    tracker.geofenceClient.startLocationUpdates(request);
                    tracker.positionRequest = request;
                }
            }
        } catch (LocationPermissionsAreNotAllowedException e) {
            e.printStackTrace();
        }
        // START_STICKY lets the system recreate the service after it is killed.
        return Service.START_STICKY;
    }


}
