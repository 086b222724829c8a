/*
 * Shows a full-screen alert over the lock screen for an incoming push alert, then leaves a system
 * notification behind when it closes. onCreate wakes the device, shows the alert text and device
 * icon from the launch intent's JSON, and starts a looping vibration, a ringtone and a 15-second
 * auto-close timer. Leaving the screen starts a one-second countdown that stops sound, vibration
 * and the wake lock and then finishes; returning within that second cancels it. On destroy a
 * notification with call-emergency and mark-as-seen actions is posted, unless the user chose to
 * open the device's location screen. Later "FCMService.Notification" broadcasts re-post the
 * notification and refresh the shown text.
 */
package com.sylemex.zalnovel.devices;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.PushNotification;

import java.util.Timer;
import java.util.TimerTask;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;


import compat.DeviceIcons;

import broadcast.BroadcastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that emulates the behaviour of Lock Screen.
 */
public class ZalnovelLockActivity extends Activity
{
	/**
	 * Closes the activity 15 seconds after onCreate; the one-second pause task cancels it so it
	 * cannot fire after cleanup.
	 */
	public Timer timer;
	/**
	 * Non-null only between onPause and the next onResume; holds the delayed task that stops all
	 * alerting and finishes.
	 */
	public Timer pauseTimer;
	/**
	 * Partial wake lock taken in onCreate with a one-minute timeout and released by the pause
	 * task.
	 */
	public PowerManager.WakeLock wakeLock;
	public Ringtone ringtone;
	/**
	 * Set by populateAlert; postNotification reads its device for the mark-as-seen action, so
	 * populateAlert must have run first.
	 */
	public PushNotification device;
	/**
	 * Cleared only by show(), so closing through mute, the timer, a call or the pause countdown
	 * still posts a notification.
	 */
	public boolean notifyOnDestroy = true;

	/**
	 * Runs postNotification before populateAlert, so the mark-as-seen action is built from the
	 * previously parsed device; the alert text then comes from the broadcast's own "alert" extra.
	 */
	public final BroadcastReceiver actionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			postNotification();
			populateAlert(intent);
		}
	};

	/**
	 * Post the new notification to the Notification Bar.
	 */
	
	public final void postNotification()
	{
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		try
		{
			// A missing "device_data" object or "uid" key throws JSONException and switches to the
			// simpler notification in the catch block.
			JSONObject jsonObjet = new JSONObject(getIntent().getStringExtra("notification"));
			String uid = jsonObjet.getJSONObject("device_data").getString("uid");

			Device dev = Device.getDevice(this, uid);

			Intent notIntent = new Intent(getApplicationContext(), LocationMainActivity.class);
			notIntent.putExtra("notification", true);
			notIntent.putExtra("uid", uid);
			notIntent.putExtra("device", dev);
			notIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(ZalnovelLockActivity.this);
			stackBuilder.addParentStack(LocationMainActivity.class);
			stackBuilder.addNextIntent(notIntent);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
			// tapping opens the latest uid and device rather than an older one.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder notification = new NotificationCompat.Builder(this, getString(R.string.notification_channel_notifications_id));
			notification.setSmallIcon(R.drawable.ic_launcher);
			notification.setContentTitle(getString(R.string.app_name));
			notification.setContentText(getIntent().getStringExtra("alert"));
			// Priority and the builder's sound only take effect below Android O; from O on the
			// channel's importance and sound are used instead.
			notification.setPriority(NotificationCompat.PRIORITY_MAX);
			notification.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm_sound));
			NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
			s.bigText(getIntent().getStringExtra("alert"));
			notification.setStyle(s);
			notification.setAutoCancel(true);
			notification.setContentIntent(pendingIntent);
			
			// The channel must exist before notify on Android O and later; recreating an existing
			// channel leaves its sound and lights as first set.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
		         AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
		              .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				
				NotificationChannel mChannel = new NotificationChannel(getString(R.string.notification_channel_notifications_id), getString(R.string.notification_channel_notifications_description), importance);
				mChannel.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm_sound), attributes);
				mChannel.setLightColor(getColor(R.color.blue_actionbar));
				mChannel.enableLights(true);
				manager.createNotificationChannel(mChannel);
			}
			
			Intent callEmergencyIntent = new Intent(this, com.sylemex.zalnovel.NotificationManager.NotificationReceiver.class);
			callEmergencyIntent.setAction("FCMService.CALL_EMERGENCY");
			callEmergencyIntent.putExtra("uid", dev.uid);
			callEmergencyIntent.putExtra("type", dev.type.name());
			callEmergencyIntent.putExtra("push_tag", dev.uid);
			callEmergencyIntent.putExtra("push_id", dev.type.pushId);
			// Both actions use request code 12345, but their actions differ, so Android keeps them
			// as two separate PendingIntents rather than merging them.
			PendingIntent ress = PendingIntent.getBroadcast(this, 12345, callEmergencyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			notification.addAction(android.R.drawable.ic_menu_call, getString(R.string.call_emergency), ress);

			Intent markAsSeenIntent = new Intent(this, com.sylemex.zalnovel.NotificationManager.NotificationReceiver.class);
			markAsSeenIntent.setAction("FCMService.CHECK_DEVICE");
			markAsSeenIntent.putExtra("uid", device.device.uid);
			markAsSeenIntent.putExtra("type", device.device.type.name());
			markAsSeenIntent.putExtra("push_tag", device.device.uid);
			markAsSeenIntent.putExtra("push_id", device.device.type.pushId);
			PendingIntent markAsSeenPendingIntent = PendingIntent.getBroadcast(this, 12345, markAsSeenIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			notification.addAction(R.drawable.icon_checkmark, getString(R.string.mark_as_seen), markAsSeenPendingIntent);
			
			// Tagging by device uid with the type's push id means a new alert for the same device
			// and type replaces its earlier notification instead of adding another.
			manager.notify(dev.uid, dev.type.pushId, notification.build());
		}
		catch (JSONException e)
		{
			// Fallback when the JSON cannot be read: opens LocationMainActivity with no extras and
			// offers no action buttons.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(ZalnovelLockActivity.this);
			stackBuilder.addParentStack(LocationMainActivity.class);
			Intent activityIntent = new Intent(getApplicationContext(), LocationMainActivity.class);
			stackBuilder.addNextIntent(activityIntent);
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder notification = new NotificationCompat.Builder(this, getString(R.string.notification_channel_notifications_id));
			notification.setSmallIcon(R.drawable.ic_launcher);
			notification.setContentTitle(getString(R.string.app_name));
			notification.setContentText(getIntent().getStringExtra("alert"));
			notification.setPriority(NotificationCompat.PRIORITY_MAX);
			notification.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm_sound));
			NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
			s.bigText(getIntent().getStringExtra("alert"));
			notification.setStyle(s);
			notification.setAutoCancel(true);
			notification.setContentIntent(pendingIntent);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
		         AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
		              .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				
				NotificationChannel mChannel = new NotificationChannel(getString(R.string.notification_channel_notifications_id), getString(R.string.notification_channel_notifications_description), importance);
				mChannel.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.alarm_sound), attributes);
				mChannel.setLightColor(getColor(R.color.blue_actionbar));
				mChannel.enableLights(true);
				manager.createNotificationChannel(mChannel);
			}

			// The fixed id 999 makes each fallback notification replace the previous fallback one.
			manager.notify(999, notification.build());
		}
	}

	/**
	 * Populate the information coming from the notification.
	 * 
	 * @param intent Intent from the notification.
	 */
	
	public final void populateAlert(Intent intent)
	{
		// The push data is always parsed from the activity's own intent
		device = new PushNotification()
		{
			{
				try
				{
					// A JSON error is only printed, leaving the device fields unset, so the icon
					// lookup below may find no device.
					fromJson(new JSONObject(ZalnovelLockActivity.this.getIntent().getStringExtra("notification")));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};

		((TextView) findViewById(R.id.tvAlert)).setText(intent.getStringExtra("alert"));
		((ImageView) findViewById(R.id.ivIconDevice)).setImageDrawable(getDrawable(device.device.getDeviceIcon()));
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered before the layout is set; onDestroy unregisters it.
		BroadcastHelper.getInstance(this).registerReceiver(actionReceiver, new IntentFilter(
			"FCMService.Notification"));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
		// The timeout releases the lock after one minute even if the pause task never runs.
		wakeLock.acquire(60 * 1000L /* 1 minute */);

		// Lets the window appear above the keyguard and switch the screen on, so the alert is
		// visible on a locked, sleeping device.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Must come before setContentView, which is why the layout is set only after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_lock);

		// Needs the layout from setContentView, since it looks up the alert text and icon views.
		populateAlert(getIntent());

		ImageView iv = (ImageView) findViewById(R.id.ivBluetoothScan);
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.listening);
		iv.setAnimation(animation);
		iv.startAnimation(animation);
		
		// A second timed acquire; wake locks count references by default, so each timed acquire is
		// undone by its own timeout or by one release call.
		wakeLock.acquire(60 * 1000L /* 1 minute */);

		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				finish();
			}
		}, 15 * 1000);

		Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern {0, 1000, 500} with repeat index 0: start at once, vibrate 1000 ms, pause 500
		// ms, and loop from the start until vibrator.cancel() in the pause task.
		mVibrator.vibrate(new long[]{0, 1000, 500}, 0);

		Uri notification = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.guide_extra_2);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
		ringtone.play();
	}

	@Override
	public final void onDestroy()
	{
		// Every finish passes through onPause first, so the pause task, not this method, stops
		// vibration and the ringtone about one second later.
		super.onDestroy();

		try
		{
			// A receiver that is not registered throws IllegalArgumentException; catching it lets
			// the notification below still be posted.
			BroadcastHelper.getInstance(this).unregisterReceiver(actionReceiver);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		if (notifyOnDestroy)
			postNotification();
	}

	@Override
	public final void onPause()
	{
		super.onPause();

		pauseTimer = new Timer();
		// Delay of 1000 ms: an onResume within that second cancels it, so short interruptions do
		// not close the alert.
		pauseTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.cancel();

				ringtone.stop();

				try
				{
					// release() throws if the lock is no longer held, for example after the
					// one-minute timeout; the exception is only printed so cleanup goes on.
					wakeLock.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				timer.cancel();

				finish();
			}
		}, 1000);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// Request code 1 comes from callEmergency when CALL_PHONE was missing.
			case 1:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Uri number = Uri.parse("tel://112");
					Intent callIntent = new Intent(Intent.ACTION_CALL, number);
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// Repeats the permission check before ACTION_CALL; on failure it returns
					// without finishing.
					if (DeviceIcons.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
					{
						return;
					}
					startActivity(callIntent);
				}

				// Reached on denial as well, so refusing the permission also closes the alert.
				finish();
			}
			break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		if (pauseTimer != null)
		{
			pauseTimer.cancel();
			pauseTimer = null;
		}
	}

	/**
	 * With CALL_PHONE granted it dials 112 at once and closes; otherwise it asks for the
	 * permission and onRequestPermissionsResult places the call.
	 */
	public void callEmergency(View view)
	{
		String[] permission = new String[]{Manifest.permission.CALL_PHONE};

		if(DeviceIcons.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, permission, 1);
		}
		else
		{
			Uri number = Uri.parse("tel://112");
			Intent callIntent = new Intent(Intent.ACTION_CALL, number);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(callIntent);

			finish();
		}
	}

	/**
	 * Only finishes; sound and vibration stop through the pause task, and onDestroy still posts
	 * the notification.
	 */
	public void mute(View view)
	{
		finish();
	}

	public void show(View view)
	{
		// Cleared first so onDestroy does not post a notification while the location screen is
		// opened.
		notifyOnDestroy = false;

		try
		{
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("notification"));
			PushNotification push = new NotificationDevice(jsonObject);

			Intent intent = new Intent(this, LocationMainActivity.class);
			intent.putExtra("notification", true);
			intent.putExtra("uid", push.device.uid);
			intent.putExtra("device", push.device);
			intent.putExtra("location_uid", push.log.locationUid);
			// SINGLE_TOP with CLEAR_TOP reuses a running LocationMainActivity and removes the
			// activities above it instead of adding another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		catch (JSONException e)
		{
			// On bad JSON nothing is opened, yet the activity still finishes without a
			// notification, since notifyOnDestroy is already false.
			e.printStackTrace();
		}

		finish();
	}
}
