package com.sylemex.zalnovel.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.data.Widget;

import app.callbacks.ConnectionTypeUpdater;

import com.sylemex.sentiolibrary.models.Device;

/**
 * Receiver that binds a newly added widget to a device.
 */
public class WidgetAddedReceiver extends BroadcastReceiver {

	private static void updateWidgetView(Context context, int widgetId, Device device) {
		DeviceWidgetLargeProvider.updateAppWidget(context, widgetId, device, false);
	}

	/**
	 * Save the widget binding in local storage and refresh the widget.
	 *
	 * @param id		Widget identifier.
	 * @param deviceUid	Identifier of the bound device.
	 * @param context	The caller's context.
	 * @param device	The bound device.
	 */
	private static void storeWidgetAndNotify(int id, String deviceUid, Context context, Device device) {

		Widget widget = new Widget();
		widget.widgetId = id;
		// Type 1 is the single-device kind, the same value getWidgetFromSharedPreferences assigns.
		// The save runs on the calling thread before the refresh is posted.
		widget.type = 1;
		widget.deviceUid = deviceUid;
		widget.save(context);


		/* Refresh the widget on the main thread */
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ConnectionTypeUpdater(context, id, device));

	}

	public static void refreshWidget(Context context, int appWidgetId, Device device) {
		updateWidgetView(context, appWidgetId, device);
	}

	public static void saveWidgetAndNotify(int id, String deviceUid, Context context, Device device) {
		storeWidgetAndNotify(id, deviceUid, context, device);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only intents naming a widget are handled. The device lookup runs here on the receiver's
		// thread, and its result, possibly null for an unknown uid, is passed on unchecked.
		if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {

			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			String deviceUid = intent.getStringExtra("device_uid");
			Device device = Device.getDevice(context, deviceUid);

			Thread thread = new Thread(new WidgetStatusCheckTask(appWidgetId, deviceUid, context, device));
			thread.start();

		}

	}

}
