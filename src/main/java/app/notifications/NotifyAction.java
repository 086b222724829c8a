package app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * A receiver that keeps a status notification up to date: app.clockin.StatusPostTask's default case
 * refreshes the notification on every run and registers the receiver (for ".callbackToActivity.v0")
 * once, remembering that in isRegistered.
 */
public abstract class NotifyAction extends BroadcastReceiver {
    public final Context context;
    /**
     * False until StatusPostTask first registers the receiver. It stops later runs from
     * registering it again.
     */
    public boolean isRegistered;

    protected NotifyAction(Context context) {
        this.context = context;
    }

    /** Rebuilds and posts the notification this receiver stands behind. */
    public abstract void updateNotification();
}
