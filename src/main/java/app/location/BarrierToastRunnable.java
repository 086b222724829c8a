/*
 * Runnable that shows a toast on the devices activity it reaches through the presenter, with the
 * message chosen by kind. Kind 0 shows the "already inside barriers" error formatted with the
 * device description. Any other kind shows the executed message and then collapses the device's
 * card for action button ONE. All three fields are final and set in the constructor, so the
 * outcome is fixed when the runnable is built.
 */
package app.location;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.models.Device;

public final class BarrierToastRunnable implements Runnable {
    public final int kind;
    public final Device device;
    public final ActionTask presenter;

    public BarrierToastRunnable(ActionTask presenter, Device device, int kind) {
        this.kind = kind;
        this.presenter = presenter;
        this.device = device;
    }

    @Override
    public final void run() {
        Device device = this.device;
        ActionTask activityPresenter = this.presenter;
        // Only kind 0 is matched; every other value, negatives included, falls to the default
        // branch.
        switch (this.kind) {
            case 0: {
                String deviceDesc = device.desc;
                LocationKitDevicesActivity activity = (LocationKitDevicesActivity) activityPresenter.activity;
                activity.getClass();
                String string = activity.getString(R.string.error_582_already_inside_barriers, deviceDesc);
                Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                LocationKitDevicesActivity activity = (LocationKitDevicesActivity) activityPresenter.activity;
                Toast.makeText(activity, R.string.executed, Toast.LENGTH_SHORT).show();
                // The card is collapsed only on the default path, after the toast is queued; kind
                // 0 leaves the card as it is.
                activity.collapseGroup(DeviceCardView.ActionButtonId.ONE, device);
                return;
            }
        }
    }
}
