/*
 * Runs one of three click actions picked by an integer type. The target and the two other objects
 * are held untyped and cast to what each action needs. Type 0 hands a fragment, a VideoView and a
 * RelativeLayout to MobileConfigureFragment.playVideo. Type 1 starts a ZalnovelActionTask on a new
 * thread. Any other type starts a LocationTask with code 2 on a new thread. The objects must match
 * the chosen type, or the casts in onClick throw ClassCastException.
 */
package com.sylemex.zalnovel.user.checks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.PushNotification;

import app.device.EasyParkingDevice;

import device.ui.DeviceCardViewHolder;

import app.zalnovel.tasks.ZalnovelActionTask;

import app.location.LocationTask;

public final class MultiTargetClickListener implements View.OnClickListener {
    public final int type;
    /**
     * Held as Object and cast only inside onClick, so the constructor accepts any mix and a wrong
     * type shows up only when the view is clicked.
     */
    public final Object target;
    public final Object first;
    public final Object second;

    public MultiTargetClickListener(Object target, Object first, Object second, int type) {
        this.type = type;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Object second = this.second;
        Object first = this.first;
        Object target = this.target;
        switch (type) {
            case 0:
                MobileConfigureFragment.playVideo((MobileConfigureFragment) target, (VideoView) first, (RelativeLayout) second, view);
                return;
            // Type 1: target is the base activity's notification receiver, first a Context and
            // second a PushNotification;
            // the action runs on a new thread with code 5.
            case 1:
                BroadcastReceiver activityState = (BroadcastReceiver) target;
                Context context = (Context) first;
                PushNotification pushNotification = (PushNotification) second;
                // getClass dereferences the receiver, so a null target throws NullPointerException
                // here, on the click thread, before any thread is started.
                activityState.getClass();
                new Thread(new ZalnovelActionTask(activityState, context, pushNotification, 5)).start();
                return;
            default:
                EasyParkingDevice easyParkingDevice = (EasyParkingDevice) target;
                DeviceCardViewHolder deviceViewHolder2 = (DeviceCardViewHolder) first;
                Context targetContext = (Context) second;
                int defaultIndex = EasyParkingDevice.DEFAULT_INDEX;
                // The same null guard runs on the device before any view visibility changes.
                easyParkingDevice.getClass();
                // Hides the clicked view and shows the progress indicator before the location task
                // starts on a new thread.
                view.setVisibility(View.GONE);
                deviceViewHolder2.progress.setVisibility(View.VISIBLE);
                new Thread(new LocationTask(easyParkingDevice, targetContext, view, deviceViewHolder2, 2)).start();
                return;
        }
    }
}
