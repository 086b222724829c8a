/*
 * Handles the reply to a temperature and humidity read. It decodes both readings from the first
 * data string, posts them through the API task, stores them on the device with a UTC timestamp and
 * caches it, then puts the reply status in the shared array and wakes the waiter.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import api.ZalnovelApiTask;
import database.CalendarUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import broadcast.BroadcastHelper;

/**
 * Log TH receiver
 */
public final class TemperatureReceiver extends BroadcastReceiver 
{
	public final TemperatureDevice device;
	public final BroadcastHelper broadcastManager;
	public final int[] result;
	
	

	public TemperatureReceiver(TemperatureDevice device, BroadcastHelper broadcastManager, int[] result) 
	{
		this.device = device;
		this.broadcastManager = broadcastManager;
		this.result = result;
	}
	
	

	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action")))
		{
			broadcastManager.unregisterReceiver(this);
	        if (intent.getIntExtra("status", 999) != 999) 
	        {
				String[] data = intent.getStringArrayExtra("data");
				byte[] bytes = CalendarUtils.hexToBytes(data[0]);
				
				// Integer part of the temperature: low 7 bits value, high bit sign
				byte signedByte = bytes[2];
				int magnitude = signedByte & 0x7f;
				// sign is -1 when the high bit is set and 0 otherwise, because 0x80 * -1 / 128 =
				// -1.
				int sign = (signedByte & 0x80) * -1 / 128;
				// The value is built as text: the signed integer part, a dot, then byte 3 as a
				// decimal number. For example, bytes 0x95 and 0x05 give "-21.5", which is then
				// rounded to one decimal.
				double temperature = CalendarUtils.round((Double.parseDouble((sign < 0 ? magnitude * sign : magnitude) + "." + Long.parseLong(CalendarUtils.bytesToHex(new byte[] { bytes[3] }), 16))), 1);
				// Humidity takes byte 0 as its unsigned integer part and byte 1 as its fraction
				// digits, built the same way.
				double humidity = CalendarUtils.round((Double.parseDouble(Long.parseLong(CalendarUtils.bytesToHex(new byte[] { bytes[0] }), 16) + "." + Long.parseLong(CalendarUtils.bytesToHex(new byte[] { bytes[1] }), 16))), 1);
				
				String[] logs = new String[] 
				{
					CalendarUtils.formatDecimal(temperature),
					CalendarUtils.formatDecimal(humidity)
				};

				new ZalnovelApiTask(context).execute(new String[] {Integer.toString(310), "uid", device.uid, "temperature", logs[0], "humidity", logs[1]});

				
				device.temperature = Double.valueOf(logs[0]);
				device.humidity = Double.valueOf(logs[1]);
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				device.lastChange = dateFormat.format(new Date());
				device.cache(context);

			}
			
           	synchronized(result)
           	{
           		// Here a missing status defaults to -1 rather than 999, so the waiter does not
           		// treat it as failure.
           		result[0] = intent.getIntExtra("status", -1);
               	result.notify();
           	}
		}
	}

}
