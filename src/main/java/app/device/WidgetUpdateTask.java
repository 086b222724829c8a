package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.sylemex.zalnovel.widget.WidgetStatusCheckTask;

import java.util.TimerTask;

import broadcast.BroadcastHelper;

/**
 * Timer task that drops the pending result receiver and then starts a status check for the given
 * widgets on a fresh thread.
 */
public final class WidgetUpdateTask extends TimerTask 
{
	
	public final Plug30Device device;
	public final BroadcastHelper broadcastManager;
	public final BroadcastReceiver receiver;
	public final int[] widgetIds;
	public final int widgetId;
	public final Context context;


	// Initial count
	public final static int INITIAL_COUNT = 0;




	public WidgetUpdateTask(Plug30Device device, BroadcastHelper broadcastManager, ResultWaitReceiver receiver,
							Context context, int[] widgetIds, int widgetId)
	{
		this.device = device;
		this.broadcastManager = broadcastManager;
		this.receiver = receiver;
		this.context = context;
		this.widgetIds = widgetIds;
		this.widgetId = widgetId;
	}
	
	

	@Override
	public final void run()
	{			
		// Force cancel
        try
        {
        	// Unregistering first means a late reply can no longer reach the receiver once the
        	// widget check starts.
        	broadcastManager.unregisterReceiver(receiver);
		}
		catch(IllegalArgumentException e)
		{
			// Unregistered receiver
		}
           
        // Execute check and update widget task
		new Thread(new WidgetStatusCheckTask(this, context, widgetIds, widgetId)).start();
	}

}
