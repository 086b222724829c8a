/*
 * Timer task that hands its stored notification to the NotificationManager when the timer fires.
 * It then clears the manager's timer field, so the manager no longer holds the finished timer.
 */
package app.background;

import com.sylemex.zalnovel.NotificationManager;
import com.sylemex.sentiolibrary.models.PushNotification;

import java.util.TimerTask;

public final class ClearNotificationTask extends TimerTask {

    public final NotificationManager manager;
    public final PushNotification notification;

    public ClearNotificationTask(NotificationManager manager, PushNotification notification) {
        this.manager = manager;
        this.notification = notification;
    }

    @Override
    public final void run() {
        manager.handleNotification(notification);
        manager.timer = null;
    }
}
