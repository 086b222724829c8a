package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The "Reset WIFI" button of a device's settings: the server reboots the device's Wi-Fi
 * (device/reboot/wifi) and the screen says whether that went through. Runs off the main thread.
 */
public final class SettingsTaskRunnable implements Runnable {
    /**
     * kind is never read in run; only the device and activity of the presenter matter here.
     */
    public final DevicePresenter presenter;
    public final int kind;

    public SettingsTaskRunnable(DevicePresenter presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ConnectionTarget view = this.presenter.activity;
        try {
            // The activity is cast to Context for the call, so the ConnectionTarget held here must
            // be a Context.
            this.presenter.callbacks.rebootWifi((Context) view, this.presenter.device);
            // Results go to the main looper so the view is touched on the UI thread; 6 reports
            // success.
            new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(view, 6));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the reboot call reports 5 instead.
            new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(view, 5));
        }
    }
}
