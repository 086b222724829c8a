/*
 * Runs as a periodic JobScheduler job once schedule has been called. On every run it may post a
 * timestamped notification, starts a TaskRunnable2 worker thread with the job parameters, and may
 * submit a request to the RequestQueue. A per-user preference flag gates the notification, and
 * CalendarUtils.shouldRefresh gates the request. onStartJob returns true, so by the JobService
 * contract the job stays active after the method returns, until jobFinished is called.
 */
package com.sylemex.zalnovel.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;

import database.CalendarUtils;

import api.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.background.TaskRunnable2;

import app.data.User;

import androidx.core.app.NotificationCompat;

public class EverouService extends JobService {
	public static final int DEFAULT_ID = 0;

	/**
	 * Counts per service instance, starting at DEFAULT_ID and incremented after each post, so
	 * notifications from one instance get distinct ids under the same tag and don't replace one
	 * another.
	 */
	public int notificationId = DEFAULT_ID;

	/** Schedules the periodic job 3001 (kept over reboots) that logout cancels; an existing one is replaced. */
	public static void schedule(Context context) {
		JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Fifteen minutes is the smallest period JobScheduler allows, and setPersisted needs the
		// RECEIVE_BOOT_COMPLETED permission.
		scheduler.schedule(new JobInfo.Builder(3001, new ComponentName(context, EverouService.class))
				.setPeriodic(TimeUnit.MINUTES.toMillis(15)).setPersisted(true).build());
	}

	@Override
	public final boolean onStartJob(JobParameters parameters) {
		// The preference file is named after the current user's uid, so the notification flag is
		// kept separately for each user.
		SharedPreferences prefs = this.getSharedPreferences(
			User.getUid(this),
			Context.MODE_PRIVATE
		);

		// A missing flag reads as false, so nothing is posted unless true was stored.
		if (prefs.getBoolean("notification_job_scheduled", false)) {
			Context context = this.getApplicationContext();
			String NOTIFICATION_CHANNEL_ID = "jobservice_test";
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
			Intent intent = new Intent(context, LocationMainActivity.class);
			// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; request code
			// 0 with the same intent makes every run reuse one PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			notificationBuilder.setContentIntent(pendingIntent);
			notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
			notificationBuilder.setContentTitle(context.getString(R.string.app_name));
			// Shows the run time in 24-hour form with the default time zone, for example "New
			// reset: 14:05:09".
			notificationBuilder.setContentText("New reset: " + new SimpleDateFormat("HH:mm:ss").format(new Date()));

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Channels exist only from Android O, and creating a channel whose id already exists
			// keeps the existing channel, so this is repeated on each run.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				String channelName = "Job Service Test";
				NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
			} else {
				// Before O there is no channel, so sound, vibration and lights come from the
				// notification defaults.
				notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
			notificationManager.notify("jobservice", notificationId, notificationBuilder.build());
			notificationId++;
		}

		// The worker starts on every run, whether or not a notification was posted.
		Thread mThread = new Thread(new TaskRunnable2(15, this, parameters));
		mThread.start();

		if (CalendarUtils.shouldRefresh(this.getApplicationContext())) {
			RequestQueue rq = RequestQueue.getInstance(this.getApplicationContext());
			rq.submit(null);
		}

		return true;
	}

	@Override
	public final boolean onStopJob(JobParameters parameters) {
		// Returning true asks JobScheduler to reschedule the job when it is stopped before
		// finishing.
		return true;
	}
}
