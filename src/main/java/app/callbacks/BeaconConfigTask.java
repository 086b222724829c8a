/*
 * Runs one of two background jobs, chosen by the constructor that built the task and stored in
 * mode. Mode 0 applies the beacon configuration activity's transmit power off the main thread. It
 * then posts a success or a failure runnable to that activity's UI thread, passing the progress
 * dialog along. Mode 1 sends a device notification setting through DeviceManager and caches the
 * answer, and it only logs the listed failures. The untyped target and payload fields are cast in
 * run according to mode, so they must keep the types the matching constructor received.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.content.Context;

import app.protect.DeviceAccessState;
import app.protect.DeviceNotificationRequest;

import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

public final class BeaconConfigTask implements Runnable {
    /**
     * Holds the activity in mode 0 and the DeviceAccessState in mode 1.
     */
    public final Object target;
    /**
     * Holds the ProgressDialog in mode 0 and the Device in mode 1.
     */
    public final Object payload;
    public final boolean enable;
    public final int mode;

    public BeaconConfigTask(ZalnovelBeaconConfigActivity activity, boolean enable, ProgressDialog progress) {
        this.mode = 0;
        this.target = activity;
        this.enable = enable;
        this.payload = progress;
    }

    public BeaconConfigTask(DeviceAccessState holder, Device device, boolean enable) {
        this.mode = 1;
        this.target = holder;
        this.payload = device;
        this.enable = enable;
    }

    @Override
    public final void run() {
        Object activity = this.target;
        Object param_ = this.payload;
        boolean enable = this.enable;
        switch (this.mode) {
            case 0: {
                ZalnovelBeaconConfigActivity activity_ = (ZalnovelBeaconConfigActivity) activity;
                ProgressDialog progress = (ProgressDialog) param_;
                try {
                    // The current tx power is sent again with the new enable flag; any exception
                    // here skips the success post and runs the failure post instead.
                    activity_.setTxPower(activity_.device.txpower, enable);
                    activity_.runOnUiThread(new BeaconConfigRunnable(activity_, progress, 1));
                } catch (Exception e) {
                    activity_.runOnUiThread(new androidx.lifecycle.MultiTaskRunnable(8, activity_, progress));
                }
                break;
            }
            case 1: {
                DeviceAccessState helper = (DeviceAccessState) activity;
                Device device = (Device) param_;

                DeviceNotificationRequest request = new DeviceNotificationRequest(device, enable);
                try {
                    // helper.activity must be a Context for this cast to succeed.
                    Context context = (Context) helper.activity;
                    // cache is called on the value updateDevice returns, using the same context.
                    DeviceManager.getInstance(context).updateDevice(request).cache(context);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                } catch (LocationManager.RoomNotExistsException e) {
                    e.printStackTrace();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                } catch (DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
