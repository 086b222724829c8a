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
    public final DevicePresenter2 host;

    public DeviceActionTask8(final DevicePresenter2 host, final int action) {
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
                    // A Handler on Looper.myLooper() needs a looper on the running thread, and the
                    // update is posted back to that same thread.
                    new Handler(Looper.myLooper()).post(new DeviceUpdateTask(this.host, 3));
                } catch (FailureDeviceActionException e) {
                    // When the consumption update fails, the follow-up update is skipped.
                    e.printStackTrace();
                }
                break;

            case 1:
                // Casts the view to DeviceInfoActivity, so action 1 only works when the host's
                // view is that activity.
                final DeviceInfoActivity view = (DeviceInfoActivity) this.host.host;

                view.updateDeviceInfo();
                view.updateActions();
                break;

            default:
                final DeviceActions deviceCache = this.host.deviceCache;
                final String uid = this.host.device.uid;

                deviceCache.getCameraStream(this.host.activity, uid, true);
                break;
        }
    }
}
