/*
 * Handles a click by starting a new thread that runs a BackgroundActionTask. The task gets the
 * activity's state receiver, a context, a push notification and the constant 2, so the action runs
 * off the UI thread.
 */
package app.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;

import app.zalnovel.tasks.BackgroundActionTask;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.PushNotification;

/**
 * Starts a worker thread for the notification when the view is clicked.
 */
public final class DeviceActionClickListener implements View.OnClickListener {
    public final ZalnovelActivity.ActivityState receiver;
    public final Context context;
    public final PushNotification device;

    public DeviceActionClickListener(ZalnovelActivity.ActivityState receiver, Context context, PushNotification device) {
        this.receiver = receiver;
        this.context = context;
        this.device = device;
    }

    @Override
    public void onClick(View view) {
        // ActivityState is a BroadcastReceiver, so it is passed upcast; onClick returns at once
        // without waiting for the thread.
        BroadcastReceiver presenter = receiver;
        new Thread(new BackgroundActionTask(presenter, context, device, 2)).start();
    }
}
