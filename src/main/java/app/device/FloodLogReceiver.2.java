package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylemex.sentiolibrary.models.LogEntry;

import broadcast.BroadcastHelper;

/**
 * Signals the waiting relay check once a flood log broadcast arrives.
 */
final class FloodLogReceiver extends BroadcastReceiver
{
	private final BroadcastHelper helper;
	private final int[] results;
	
	FloodLogReceiver(BroadcastHelper helper, int[] results)
	{
		this.helper = helper;
		this.results = results;
	}
	
	public final void onReceive(Context context, Intent intent)
	{
		// Other log types are ignored and keep the receiver registered.
		if (intent.getSerializableExtra("log_type") == LogEntry.LogType.LOG_FLOOD)
		{
			try {
				// Unregisters itself so only the first flood log is counted.
				helper.unregisterReceiver(this);
			} catch (Exception e) {}
			
			synchronized (results)
			{
				results[0] = 0;
				results.notify();
			}
		}
	}
}
