/*
 * Handles a failed action whose cause is a BatteryLowException: it hides the presenter's progress,
 * then either shows a toast and collapses the card or opens a confirmation dialog. The battery
 * level is read from the exception's cause. So this runnable must only be built for exceptions
 * wrapping that type: any other cause fails the cast with ClassCastException, and a null cause
 * throws NullPointerException.
 */
package app.location;

import android.app.AlertDialog;
import android.widget.Toast;

import app.callbacks.DialogClickListener8;
import app.callbacks.OptionClickListener;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.Device;

public final class BatteryLowRunnable implements Runnable {
    public final Exception exception;
    public final DeviceCardView.ActionButtonId level;
    public final Device item;
    public final ActionTask presenter;

    public BatteryLowRunnable(ActionTask presenter, Exception exc, DeviceCardView.ActionButtonId level, Device device) {
        this.presenter = presenter;
        this.exception = exc;
        this.level = level;
        this.item = device;
    }

    @Override
    public final void run() {
        ActionTask activityPresenter = this.presenter;
        // Progress is hidden before any branch, so it is dismissed on both outcomes.
        activityPresenter.hideProgress();
        Exception exc = this.exception;
        int i = ((GPIOrderManager.BatteryLowException) exc.getCause()).batteryLevel;
        DeviceCardView.ActionButtonId level = this.level;
        Device device = this.item;
        LocationKitActivityRef locationKitActivityRef = activityPresenter.activity;
        LocationKitDevicesActivity activity = (LocationKitDevicesActivity) locationKitActivityRef;
        // A level of 2170 or less, or button TWO, takes the toast path. For example, level 2171
        // with button ONE reaches the dialog, while level 2170 with button ONE does not.
        if (i <= 2170 || level == DeviceCardView.ActionButtonId.TWO) {
            activity.getClass();
            Toast.makeText(activity, R.string.reservations_action_out_of_schedule, Toast.LENGTH_SHORT).show();
            activity.collapseGroup(level, device);
            return;
        }
        activity.getClass();
        // The dialog message names the device, and its buttons pass the activity and device to
        // listeners with codes 2 and 3. Nothing on this path collapses the card.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.error_lock_battery_low_warning, new Object[]{device.desc}))
                .setPositiveButton(R.string.open, new DialogClickListener8(activity, device, 2))
                .setNegativeButton(android.R.string.cancel, new OptionClickListener(activity, device, 3)).show();
    }
}
