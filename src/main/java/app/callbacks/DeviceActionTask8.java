package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import app.device.Plug30Device;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

/**
 * Runs one of three device jobs, picked by action code. Any code other than 0 or 1 requests the
 * camera stream.
 */
public final class DeviceActionTask8 implements Runnable {
    public final int action;
    public final DeviceInfoPresenter host;

    public DeviceActionTask8(final DeviceInfoPresenter host, final int action) {
        super();

        this.action = action;
        this.host = host;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                try {
                    ((Plug30Device) this.host.device).readConsumption(this.host.activity);
                    // The screen closes its loading dialog and redraws (DeviceActionRunnable5 case 3)
                    // on the main thread.
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable5(this.host, 3));
                } catch (FailureDeviceActionException e) {
                    // When the consumption update fails, the screen still closes its loading dialog.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable5(this.host, 3));
                }
                break;

            case 1:
                // Casts the view to DeviceInfoActivity, so action 1 only works when the host's
                // view is that activity.
                final DeviceInfoActivity view = (DeviceInfoActivity) this.host.host;

                // Redraws the device card and its actions with the presenter's device.
                view.displayDevice(this.host.device, this.host.userRole);
                break;

            default:
                final DeviceActions deviceActions = this.host.deviceActions;
                final String uid = this.host.device.uid;

                deviceActions.getCameraStream(this.host.activity, uid, true);
                break;
        }
    }
}
