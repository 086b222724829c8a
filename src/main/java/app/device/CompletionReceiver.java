/*
 * Broadcast receiver that, on its first delivery, unregisters itself from the holder's registry,
 * then stores 30 in the holder's result array and notifies any thread waiting on that array.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CompletionReceiver extends BroadcastReceiver
{
    private final ActionResponseListener holder;
    
    CompletionReceiver(ActionResponseListener holder)
    {
        this.holder = holder;
    }
    
    public final void onReceive(Context context, Intent intent)
    {
        holder.registry.unregisterReceiver(this);
        
        synchronized (holder.result)
        {
            holder.result[0] = 30;
            holder.result.notify();
        }
    }
}
