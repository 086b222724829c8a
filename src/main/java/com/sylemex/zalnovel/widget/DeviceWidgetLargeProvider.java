/*
 * Drives the large home-screen device widget. It reads each widget's binding from the "widget"
 * table, moving older bindings out of SharedPreferences, and draws one of three RemoteViews
 * states. A toggle tap arrives as a broadcast in onReceive and goes through sendDeviceAction to
 * enableDevice. enableDevice shows a busy state, runs the action on a worker thread, posts any
 * error message to the main looper and finally redraws the idle state. The public show* toasts are
 * called from runnables posted there, such as ConfigurationCallbackRunnable and
 * WidgetNotifyRunnable.
 */
package com.sylemex.zalnovel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.device_actions.ActionManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import database.DatabaseHelper;
import database.MainApplication;

import app.tasks.UiTaskRunnable;
import app.background.TaskRunner;
import app.background.UiTask;
import app.utilities.ActionRunnable;
import app.data.CursorWidget;
import app.data.Widget;

import util.ActionType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DeviceWidgetLargeProvider extends AppWidgetProvider {

	/**
	 * Extra that marks a toggle or scan broadcast from this provider and carries the widget id;
	 * its presence alone routes the intent to sendDeviceAction.
	 */
	public static final String EXTRA_APP_WIDGET_ID = "app_widget_large";
	/**
	 * Extra carrying an int[] of widget ids; an intent with it forces onUpdate for those ids
	 * outside the system's own update schedule.
	 */
	public static final String EXTRA_WIDGET_IDS_KEY = "device_widget_large_provider_ids";

	/**
	 * Writes the binding on a new thread so the database write does not block onUpdate, which runs
	 * on the broadcast thread.
	 */
	private void cacheWidget(final Context context, final Widget widget) {
		new Thread(() -> saveWidgetRecord(widget, context)).start();
	}

	public static void deleteWidgets(final Context context, final int[] widgetIds) {
		deleteWidgetRows(context, widgetIds);
	}

	public static void saveWidget(final Widget widget, final Context context) {
		saveWidgetRecord(widget, context);
	}

	/**
	 * Draws the prompt state used for the all-contact-devices case in onUpdate: unlike the
	 * not-configured state, the initializing text and the sensor area stay visible.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_device_large);

		views.setViewVisibility(R.id.tvInitializing, View.VISIBLE);
		views.setTextViewText(R.id.tvInitializing, "Pulse para configurar");
		views.setViewVisibility(R.id.layoutSensorLeft, View.VISIBLE);
		// "Tap to configure": the tap opens the widget's configuration, as on an unconfigured widget.
		Intent configurationIntent = new Intent(context, DeviceWidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the widget id as request code keeps one PendingIntent per widget,
		// FLAG_UPDATE_CURRENT swaps in the newest extras, and the platform requires a mutability
		// flag on newer releases.
		views.setOnClickPendingIntent(R.id.widgetLayout, PendingIntent.getActivity(context, appWidgetId, configurationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Draws the configured state for one device. With updating true, the toggle is replaced by an
	 * indeterminate progress bar so it cannot be tapped again while enableDevice runs; with false,
	 * the toggle comes back and the bar is hidden.
	 */
	public static void updateAppWidget(Context context, int appWidgetId, Device device, boolean updating) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_device_large);

		views.setViewVisibility(R.id.tvInitializing, View.GONE);
		views.setViewVisibility(R.id.layoutSensorLeft, View.VISIBLE);

		// Cases are DEVICE_TYPE ordinals
		switch (device.type.ordinal()) {

			// Only the listed ordinals get a specific icon. Ordinal 16 splits on accessType, with
			// GARAGE getting the same icon as 52 and 62 and any other access type getting the
			// default icon.
			case 57:
				views.setImageViewResource(R.id.ivIconDevice, R.drawable.ic_icono_a);
				break;
			case 16:
				if (device.accessType == Device.AccessType.GARAGE) {
					views.setImageViewResource(R.id.ivIconDevice, R.drawable.ic_icono_ep);
				}
				else {
					views.setImageViewResource(R.id.ivIconDevice, R.drawable.ic_icono_ea);
				}
				break;
			case 52:
			case 62:
				views.setImageViewResource(R.id.ivIconDevice, R.drawable.ic_icono_ep);
				break;
			case 54:
				views.setImageViewResource(R.id.ivIconDevice, R.drawable.ic_icono_epb);
				break;
			default:
				views.setImageViewResource(R.id.ivIconDevice, R.drawable.ic_icono_ea);
				break;
		}

		if (updating) {
			views.setViewVisibility(R.id.ibToggle, View.GONE);
			views.setViewVisibility(R.id.pbTimer, View.VISIBLE);
			views.setProgressBar(R.id.pbTimer, 100, 0, true);
		}
		else {
			views.setViewVisibility(R.id.ibToggle, View.VISIBLE);
			views.setViewVisibility(R.id.pbTimer, View.GONE);
			views.setProgressBar(R.id.pbTimer, 100, 100, false);
		}

		// The toggle broadcast carries only the device uid, so sendDeviceAction reloads the device
		// state at tap time.
		views.setOnClickPendingIntent(R.id.ibToggle, getDeviceActionPendingIntent(context, device.uid, appWidgetId));

		// Tapping the widget body opens LocationMainActivity with the Device as an extra. It
		// shares request code appWidgetId with the configuration PendingIntent but targets another
		// activity, so the two stay distinct.
		Intent launchIntent = new Intent(context, LocationMainActivity.class);
		launchIntent.putExtra("device", device);
		PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetLayout, mainActivityPendingIntent);

		// Both names are passed to getFontBitmap with a font asset and set as bitmaps: the
		// location at size 12 and the device description at 16.
		views.setImageViewBitmap(R.id.tvLocationName, DeviceWidgetCommon.getFontBitmap(context, Location.getLocationName(context, device.locUid), Color.BLACK, 12, "fonts/FontsFree-Net-SFProDisplay-Medium.ttf"));
		views.setImageViewBitmap(R.id.tvDeviceName, DeviceWidgetCommon.getFontBitmap(context, device.desc, Color.BLACK, 16, "fonts/FontsFree-Net-SFProDisplay-Semibold.ttf"));

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	/**
	 * Draws the unbound state. Tapping anywhere opens the configuration activity, the logo and the
	 * "configure" string take the device's place, and the toggle sends the scan broadcast.
	 */
	private void showWidgetNotConfiguredUI(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_device_large);

		// Create an Intent to launch Widget Configuration Activity
		Intent configurationIntent = new Intent(context, DeviceWidgetConfigurationActivity.class);
		configurationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configurationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);

		views.setViewVisibility(R.id.tvInitializing, View.GONE);
		views.setViewVisibility(R.id.layoutSensorLeft, View.GONE);

		views.setImageViewResource(R.id.ivIconDevice, R.drawable.icon_sylemex_logo_name_below_white);
		views.setImageViewBitmap(R.id.tvDeviceName, DeviceWidgetCommon.getFontBitmap(context, context.getString(R.string.configure), Color.BLACK, 16, "fonts/FontsFree-Net-SFProDisplay-Semibold.ttf"));
		// Uses the same request code as a bound widget's enable intent but a different action, so
		// Intent.filterEquals keeps the two broadcasts apart.
		views.setOnClickPendingIntent(R.id.ibToggle, getScanActionPendingIntent(context, appWidgetId));

		views.setImageViewBitmap(R.id.tvLocationName, DeviceWidgetCommon.getFontBitmap(context, context.getString(R.string.app_name), Color.BLACK, 12, "fonts/FontsFree-Net-SFProDisplay-Medium.ttf"));

		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Row removal runs on its own thread so the broadcast thread does not wait on the database
		// lock taken in deleteWidgetRows.
		new Thread(() -> deleteWidgetRows(context, appWidgetIds)).start();
	}

	/**
	 * Receive action to execute on device and update widget app relative.
	 *
	 * @param context	The caller's context.
	 * @param intent	Intent which provides the action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Scan taps also carry EXTRA_APP_WIDGET_ID, so they land in sendDeviceAction, which acts
		// only on the enable action. Both extra checks come before super, so these custom
		// broadcasts never reach the default AppWidgetProvider dispatch.
		if (intent.hasExtra(EXTRA_APP_WIDGET_ID))
			sendDeviceAction(context, intent);
		else if (intent.hasExtra(EXTRA_WIDGET_IDS_KEY)) {
			int[] widgetIds = intent.getIntArrayExtra(EXTRA_WIDGET_IDS_KEY);
			// For example, an intent carrying {3, 7} redraws widgets 3 and 7.
			onUpdate(context, AppWidgetManager.getInstance(context), widgetIds);
		}
		else
			super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Each id is resolved on its own: the database row first, then the legacy preference, then
		// either the unbound view or a state chosen by ActionType.indexOf.
		for (int appWidgetId : appWidgetIds) {

			Device device;
			Widget widget = null;

			Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase().query("widget", null, "_id=?", new String[]{String.valueOf(appWidgetId)}, null, null, null);
			// Only the first matching row is read, and the cursor is closed before any branch so
			// the continue path does not leak it.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) widget = new CursorWidget(cursor);

			cursor.close();

//			No widget in DB: check if it's saved in SharedPreferences and move it to the DB
			if (widget == null) {

				widget = getWidgetFromSharedPreferences(context, appWidgetId);
				if (widget == null) {
					showWidgetNotConfiguredUI(context, appWidgetManager, appWidgetId);
					continue;
				}
				else {
					// The preference is dropped right away while the row is written on another
					// thread, so this pass renders from the in-memory Widget.
					removeWidgetFromSharedPreferences(context, appWidgetId);
					cacheWidget(context, widget);
				}

			}

			widget.toString();

			device = null;

			// 0: single device, 1: all contact devices
			switch (ActionType.indexOf(widget.type)) {

				// An index other than 0 or 1 matches no case, so the widget keeps its previous
				// view in this pass.
				case 1:

					updateAppWidget(context, appWidgetManager, appWidgetId);
					break;

				case 0:

					// A missing uid and a device that Device.getDevice cannot find both fall back
					// to the unbound view, so the user can configure the widget again.
					if (widget.deviceUid != null) device = Device.getDevice(context, widget.deviceUid);
					if (device != null) updateAppWidget(context, appWidgetId, device, false);
					else showWidgetNotConfiguredUI(context, appWidgetManager, appWidgetId);
					break;

			}

		}

	}

	/**
	 * Shows the busy state at once, then does the slow work on a new thread. Every UI effect from
	 * that thread, the toasts and the final redraw, is posted to the main looper because Toast and
	 * widget work need a looper thread.
	 */
	private static void enableDevice(final Context context, final Device device, final int appWidgetId) {

		updateAppWidget(context, appWidgetId, device, true);

		new Thread(() -> {

			boolean showDoorWarning = false;

			// The door warning is considered only for a GowayLock with a nonzero status and a
			// recorded last activity.
			if (device instanceof GowayLock && device.status != 0 && device.lastActivity != null) {
				try {
					final SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					timeStampFormat.setTimeZone(TimeZone.getTimeZone("utc"));
					final Calendar timeStamp = Calendar.getInstance(TimeZone.getTimeZone("utc"));
					Date date = timeStampFormat.parse(device.lastActivity);
					if (date != null) timeStamp.setTime(date);
					else timeStamp.setTimeInMillis(0);
					final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("utc"));
					final long oneMinute = TimeUnit.MINUTES.toMillis(1);
					// lastActivity is parsed as UTC. A value 30 s old gives 30000 < 60000 and
					// raises the warning, while one 2 min old gives 120000 and does not; a
					// timestamp in the future gives a negative difference and also raises it.
					showDoorWarning = (calendar.getTimeInMillis() - timeStamp.getTimeInMillis()) < oneMinute;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {

				ActionManager.getInstance(context).executeAction(device, 1);
				// The alert opens only after executeAction returns normally, never after a
				// failure.
				if (showDoorWarning) startDoorAlertActivity(context);

			}
			catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException reservationRestrictionInflictedException) {
				reservationRestrictionInflictedException.printStackTrace();
				new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(context, 3));
			}
			catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException barrierRestrictionInflictedException) {

				barrierRestrictionInflictedException.printStackTrace();

				// Barrier failures are told apart by their cause; a cause that matches none of the
				// three posts no message.
				if (barrierRestrictionInflictedException.getCause() instanceof DeviceManager.UserAlreadyInsideException) {
					new Handler(Looper.getMainLooper()).post(new DeviceWidgetTask(context, device, 1));
				}
				else if (barrierRestrictionInflictedException.getCause() instanceof DeviceManager.UserAlreadyOutsideException) {
					new Handler(Looper.getMainLooper()).post(new UiTask(17, context, device));
				}
				else if (barrierRestrictionInflictedException.getCause() instanceof DeviceManager.LocationCapacityExceededException) {
					new Handler(Looper.getMainLooper()).post(new WidgetErrorToastTask(context, 0));
				}

			}
			catch (Exception e) {

				e.printStackTrace();

				// Other failures are also told apart by cause. The not-calibrated and door-opened
				// cases post runnables whose non-zero codes reach the matching toasts, and any
				// unmatched cause goes to the final else branch.
				if (e.getCause() instanceof GPIOrderManager.BatteryLowException) {
					new Handler(Looper.getMainLooper()).post(new TaskRunner(17, context, device));
				}
				else if (e.getCause() instanceof GPIOrderManager.LockerAlreadyClosedException) {
					new Handler(Looper.getMainLooper()).post(new ActionRunnable(context, 1));
				}
				else if (e.getCause() instanceof GPIOrderManager.DeviceNotCalibratedException) {
					new Handler(Looper.getMainLooper()).post(new ConfigurationCallbackRunnable(2, context));
				}
				else if (e.getCause() instanceof GPIOrderManager.DoorOpenedException) {
					new Handler(Looper.getMainLooper()).post(new WidgetNotifyRunnable(1, context));
				}
				else {
					new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(context, 4));
				}

			}

			// Posted after success or any caught exception, this restores the toggle; it is queued
			// on the same looper after any message runnable, so it runs after that runnable.
			new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(context, appWidgetId, device, false));

		}

		).start();

	}

	/**
	 * The request code is the widget id and FLAG_UPDATE_CURRENT refreshes the uid extra, so
	 * rebinding a widget to another device makes its existing toggle carry the new uid.
	 */
	private static PendingIntent getDeviceActionPendingIntent(Context context, String deviceUid, int appWidgetId) {
		Intent intent = new Intent(context, DeviceWidgetLargeProvider.class);
		intent.setAction("com.sylemex.zalnovel.widget.ACTION_ENABLE_DEVICE");
		intent.putExtra("device_uid", deviceUid);
		intent.putExtra(EXTRA_APP_WIDGET_ID, appWidgetId);
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent getScanActionPendingIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, DeviceWidgetLargeProvider.class);
		intent.setAction("com.sylemex.zalnovel.widget.ACTION_SCAN");
		intent.putExtra(EXTRA_APP_WIDGET_ID, appWidgetId);
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Reads the legacy binding stored under "appwidget_device_" plus the id; for example, widget
	 * 42 uses "appwidget_device_42". No entry means the widget is unbound, and null is returned.
	 */
	private Widget getWidgetFromSharedPreferences(Context context, int appWidgetId) {

		SharedPreferences preferences = context.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);

		String deviceUid = preferences.getString("appwidget_device_" + appWidgetId, null);
		if (deviceUid == null) return null;

		Widget widget = new Widget();
		widget.widgetId = appWidgetId;

		// 1: single device, 2: all contact devices
		if (deviceUid.equals("all_contact_devices")) {
			widget.type = 2;
		}
		else {
			widget.type = 1;
			widget.deviceUid = deviceUid;
		}

		return widget;

	}

	/**
	 * Store the widget binding.
	 *
	 * @param widget	Widget to store.
	 * @param context	The callers context.
	 */
	private static void saveWidgetRecord(Widget widget, Context context) {

		// Runs on the caller's thread; cacheWidget is the variant that moves this write off the
		// broadcast thread.
		widget.save(context);

	}

	/**
	 * The public show* methods delegate to private builders that call Toast.makeText, so callers
	 * must be on a looper thread, which enableDevice ensures by posting to the main looper.
	 */
	public static void showDeviceNotFoundToast(Context context) {
		toastDeviceNotFound(context);
	}

	public static void showOutOfScheduleToast(Context context) {
		toastOutOfSchedule(context);
	}

	private static void toastDeviceNotFound(Context context) {
		Toast.makeText(context, R.string.global_device_not_found, Toast.LENGTH_SHORT).show();
	}

	private static void toastOutOfSchedule(Context context) {
		Toast.makeText(context, R.string.reservations_action_out_of_schedule, Toast.LENGTH_SHORT).show();
	}

	public static void showAlreadyInsideBarriersToast(Context context, Device device) {

		toastAlreadyInsideBarriers(context, device);

	}

	public static void showAlreadyOutsideBarriersToast(Context context, Device device) {

		toastAlreadyOutsideBarriers(context, device);

	}

	private static void toastAlreadyInsideBarriers(Context context, Device device) {

		// The device description fills the placeholder of the formatted string resource.
		Toast.makeText(context, context.getString(R.string.error_582_already_inside_barriers, device.desc), Toast.LENGTH_SHORT).show();

	}

	private static void toastAlreadyOutsideBarriers(Context context, Device device) {

		Toast.makeText(context, context.getString(R.string.error_583_already_outside_barriers, device.desc), Toast.LENGTH_SHORT).show();

	}

	public static void showLocationCapacityExceededToast(Context context) {

		toastLocationCapacityExceeded(context);
	}

	private static void toastLocationCapacityExceeded(Context context) {

		Toast.makeText(context, context.getString(R.string.error_680_location_capacity_exceeded), Toast.LENGTH_SHORT).show();
	}

	public static void showBatteryLowToast(Context context, Device device) {

		toastBatteryLow(context, device);

	}

	private static void toastBatteryLow(Context context, Device device) {
		Toast.makeText(context, context.getString(R.string.error_lock_battery_low, device.desc), Toast.LENGTH_SHORT).show();
	}

	public static void showLockAlreadyClosedToast(Context context) {
		toastLockAlreadyClosed(context);
	}

	private static void toastLockAlreadyClosed(Context context) {
		Toast.makeText(context, context.getString(R.string.ble_error_lock_already_closed), Toast.LENGTH_SHORT).show();
	}

	public static void showDeviceNotCalibratedToast(Context context) {
		toastNotCalibrated(context);
	}

	private static void toastNotCalibrated(Context context) {
		Toast.makeText(context, context.getString(R.string.error_device_not_calibrated), Toast.LENGTH_SHORT).show();
	}

	public static void showLockPhysicallyOpenToast(Context context) {
		toastLockPhysicallyOpen(context);
	}

	private static void toastLockPhysicallyOpen(Context context) {
		Toast.makeText(context, context.getString(R.string.error_lock_physically_open), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds one DELETE for all ids: for {5, 9} the loop yields "_id IN (?,?," and the replace
	 * cuts from after the last '?' to the end, giving "_id IN (?,?)". The early return matters
	 * because an empty array would leave no '?' and produce a broken clause.
	 */
	private static void deleteWidgetRows(Context context, int[] widgetIds) {

		if (widgetIds == null || widgetIds.length == 0) return;

		String[] selectionArgs = new String[widgetIds.length];
		StringBuilder sqlWhereIn = new StringBuilder("_id IN (");
		for (int i = 0; i < widgetIds.length; i++) {
			selectionArgs[i] = String.valueOf(widgetIds[i]);
			sqlWhereIn.append("?,");
		}
		sqlWhereIn.replace(sqlWhereIn.lastIndexOf("?") + 1, sqlWhereIn.length(), ")");

		try {

			// The shared MainApplication.lock is held only around the delete and released in
			// finally, so a failing delete does not leave it held. If the wait is interrupted,
			// nothing is deleted and the rows stay.
			MainApplication.lock.acquire();
			try {
			DatabaseHelper.getInstance(context).getWritableDatabase().delete("widget", sqlWhereIn.toString(), selectionArgs);
			} finally {
				MainApplication.lock.release();
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * apply updates the in-memory preferences at once and writes them to disk asynchronously.
	 */
	private void removeWidgetFromSharedPreferences(Context context, int appWidgetId) {

		SharedPreferences preferences = context.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("appwidget_device_" + appWidgetId);
		editor.apply();

	}

	private void sendDeviceAction(Context context, Intent intent) {

		// -1 is the fallback for a missing id and makes the method return; after that, only the
		// enable action is handled, and other actions such as scan are ignored.
		int appWidgetId = intent.getIntExtra(EXTRA_APP_WIDGET_ID, -1);
		if (appWidgetId < 0) return;

		if (Objects.equals(intent.getAction(), "com.sylemex.zalnovel.widget.ACTION_ENABLE_DEVICE")) {

			String deviceUid = intent.getStringExtra("device_uid");
			Device device = Device.getDevice(context, deviceUid);
			// An unknown uid, such as a device removed since the widget was drawn, ends silently
			// with no toast or redraw.
			if (device == null) return;
			enableDevice(context, device, appWidgetId);

		}

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver context on a worker
	 * thread, not from an Activity.
	 */
	private static void startDoorAlertActivity(Context context) {
		Intent intent = new Intent(context, EasyLockDoorAlertActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
