/*
 * Timer task that, when it fires, unregisters a receiver and then starts a new thread running a
 * StatusChecker built from this task, the context, the result array and the expected status.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import broadcast.BroadcastHelper;

import java.util.TimerTask;

final class UnregisterTask extends TimerTask
{
	private final BroadcastHelper manager;
	private final Context context;
    public final DoublePlugDevice device;
    private final int expectedStatus;
    private final BroadcastReceiver receiver;
	private final int[] resultHolder;
	
	UnregisterTask(DoublePlugDevice device, BroadcastHelper manager, BroadcastReceiver receiver, Context context, int[] resultHolder, int expectedStatus)
	{
        this.device = device;
		this.manager = manager;
        this.receiver = receiver;
		this.context = context;
		this.resultHolder = resultHolder;
		this.expectedStatus = expectedStatus;
	}
	
	public final void run()
	{
		// An IllegalArgumentException from unregistering is swallowed, so the status check still
		// starts.
		try {
            manager.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {}
		
		
		new Thread(new StatusChecker(this, context, resultHolder, expectedStatus)).start();
	}
}
