package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's in-process broadcasts (named actions such as "BeaconDetectorBase.RESET_SCAN", an action's
 * "action_uid", "ZalnovelAPIConnectionAPICallback.ACTION_LOGOUT"). One instance a process, over AndroidX's
 * LocalBroadcastManager, so receivers registered here also get what code sends straight through
 * LocalBroadcastManager and the other way round.
 */
public final class BroadcastHelper {

    /**
     * Guards the lazy creation; every getInstance call takes it, so two threads never build two
     * instances.
     */
    private static final Object LOCK = new Object();
    private static BroadcastHelper instance;

    private final LocalBroadcastManager manager;

    private BroadcastHelper(Context context) {
        this.manager = LocalBroadcastManager.getInstance(context);
    }

    public static BroadcastHelper getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                // The application context is kept so the single instance does not hold an
                // Activity; the first caller's context wins and later contexts are ignored.
                instance = new BroadcastHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            return instance;
        }
    }

    /** Same as {@link #getInstance(Context)}; called early so the instance exists before any receiver registers. */
    public static BroadcastHelper init(Context context) {
        return getInstance(context);
    }

    public static BroadcastHelper get(Context context) {
        return getInstance(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        this.manager.registerReceiver(receiver, filter);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        this.manager.unregisterReceiver(receiver);
    }

    public void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        // Returns false when no registered receiver matched the intent.
        return this.manager.sendBroadcast(intent);
    }

    public boolean send(Intent intent) {
        return sendBroadcast(intent);
    }

    public void sendBroadcastSync(Intent intent) {
        // Delivers to the matching receivers on the calling thread before returning, instead of
        // later through the main looper.
        this.manager.sendBroadcastSync(intent);
    }
}
