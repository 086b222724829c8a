package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.sylemex.zalnovel.widget.WidgetStatusCheckTask;

import java.util.TimerTask;

import broadcast.BroadcastHelper;

/**
 * Timer task that drops the pending result receiver and then starts a status check for the plug
 * on a fresh thread.
 */
public final class Plug30ReceiverTimeoutTask extends TimerTask 
{
	
	public final Plug30Device device;
	public final BroadcastHelper broadcastManager;
	public final BroadcastReceiver receiver;
	/**
	 * The same array the waiting thread holds, handed on unchanged to the status check.
	 */
	public final int[] result;
	public final int expectedStatus;
	public final Context context;


	// Initial count
	public final static int INITIAL_COUNT = 0;




	/**
	 * Takes a ResultWaitReceiver but keeps it only as a BroadcastReceiver, which is all
	 * unregisterReceiver needs.
	 */
	public Plug30ReceiverTimeoutTask(Plug30Device device, BroadcastHelper broadcastManager, ResultWaitReceiver receiver,
							Context context, int[] result, int expectedStatus)
	{
		this.device = device;
		this.broadcastManager = broadcastManager;
		this.receiver = receiver;
		this.context = context;
		this.result = result;
		this.expectedStatus = expectedStatus;
	}
	
	

	@Override
	public final void run()
	{			
		// Force cancel
        try
        {
        	// Unregistering first means a late reply can no longer reach the receiver once the
        	// status check starts.
        	broadcastManager.unregisterReceiver(receiver);
		}
		catch(IllegalArgumentException e)
		{
			// Unregistered receiver
		}
           
        // Execute the status check task
		new Thread(new WidgetStatusCheckTask(this, context, result, expectedStatus)).start();
	}

}
