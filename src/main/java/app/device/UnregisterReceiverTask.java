package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;

import broadcast.BroadcastHelper;
import app.invitation.ui.DelayedWaitTask;

import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

import java.util.TimerTask;

/**
 * Supervisor task used to unregister a receiver.
 */
public final class UnregisterReceiverTask extends TimerTask
{
    public static final int UNSET = 0;

    /**
     * Application context
     */
    public final Context context;

    /**
     * Registry to deregister broadcast receiver
     */
    public final BroadcastHelper registry;

    /**
     * Device to execute action
     */
    public final GarageDoorDevice device;

    /**
     * Broadcast Receiver to wait until device action is finished
     */
    public final BroadcastReceiver receiver;

    /**
     * Lock to wait until finish timer
     */
    public final int[] lock;

    /**
     * Constructor.
     *
     * @param device driver to execute action.
     * @param registry registry to deregister broadcast receiver
     * @param receiver broadcast receiver to unregister after timer it's finished
     * @param context application context
     * @param lock lock to wake up once fires
     */
    public UnregisterReceiverTask(GarageDoorDevice device, BroadcastHelper registry, NotifyReceiver receiver, Context context, int[] lock)
    {
        super();
        this.device = device;
        this.registry = registry;
        this.receiver = receiver;
        this.context = context;
        this.lock = lock;
    }

    @Override
    public void run()
    {
        try
        {
            // Unregistering runs first so no late broadcast writes to the lock after the timer has
            // fired.
            registry.unregisterReceiver(receiver);
        }
        catch(IllegalArgumentException exception)
        {
            // this may happen if the receiver was before unregistered
        }
        // A separate thread is started because the wait must not block the shared Timer thread
        // that runs this task.
        new Thread(new DelayedWaitTask(this, context, lock, 1)).start();
    }
}
