package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks the shared result as signalled and wakes the waiting thread
 */
public final class SignalReceiver extends BroadcastReceiver 
{
	public final int[] result;


	
	/**
	 * The array is shared with a waiting thread and is also the lock and monitor that thread waits
	 * on.
	 */
	public SignalReceiver(int[] result)
	{
		this.result = result;
	}



	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		synchronized(result) 
		{
        	// 30 is the value waiters treat as success, the same code StatusChecker writes on a
        	// match.
        	result[0] = 30;
            result.notify();
        }
	}

}
