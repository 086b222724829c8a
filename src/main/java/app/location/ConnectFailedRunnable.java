/*
 * Runnable that shows a toast on the devices activity held by the presenter, with the message
 * chosen by kind. Kind 0 shows the "already outside barriers" error formatted with the device
 * description. Any other kind reports a failed connection and then collapses the device's card for
 * action button ONE. The fields are final, so the outcome is fixed when the runnable is built.
 */
package app.location;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.models.Device;

public final class ConnectFailedRunnable implements Runnable {
    public final int kind;
    public final Device device;
    public final ActionTask presenter;

    public ConnectFailedRunnable(ActionTask presenter, Device device, int kind) {
        this.kind = kind;
        this.presenter = presenter;
        this.device = device;
    }

    @Override
    public final void run() {
        Device device = this.device;
        ActionTask activityPresenter = this.presenter;
        // Only kind 0 is matched; every other value goes to the default branch.
        switch (this.kind) {
            case 0: {
                String deviceDesc = device.desc;
                LocationKitDevicesActivity activity = (LocationKitDevicesActivity) activityPresenter.activity;
                activity.getClass();
                String string = activity.getString(R.string.error_583_already_outside_barriers, deviceDesc);
                Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                LocationKitDevicesActivity activity = (LocationKitDevicesActivity) activityPresenter.activity;
                Toast.makeText(activity, R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
                // Only the failed-connection path collapses the card, and it does so after the
                // toast is queued.
                activity.collapseGroup(DeviceCardView.ActionButtonId.ONE, device);
                return;
            }
        }
    }
}
