/*
 * Performs one step for the device-info screen, chosen by kind. Kind 0 rebuilds the adapter. Kind
 * 1 hides loading and shows a connection-failure toast. Kind 2 runs device action 4 through
 * ActionManager, then posts DeviceActionRunnable7 to the main looper with 6 on success or 5 on
 * failure. Any other kind hides loading and opens the calibration dialog.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.sentiolibrary.device_actions.ActionManager;

public final class DeviceActionRunnable3 implements Runnable {

    public final DeviceInfoPresenter owner;
    public final int kind;

    public DeviceActionRunnable3(DeviceInfoPresenter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                DeviceInfoActivity activity = (DeviceInfoActivity) owner.activity;
                activity.setupAdapter();
                return;
            case 1:
                DeviceInfoActivity activity1 = (DeviceInfoActivity) owner.activity;
                activity1.dismissLoading();
                Toast.makeText(activity1, activity1.getString(R.string.failed_to_connect), Toast.LENGTH_SHORT).show();
                return;
            case 2:

                try {
                    // Anything executeAction throws is caught and reported as kind 5, so kind 2
                    // always posts exactly one follow-up.
                    ActionManager.getInstance((Context) owner.activity).executeAction(owner.device, 4);
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable7(owner, 6));
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable7(owner, 5));
                }
                return;
            default:
                DeviceInfoActivity activity2 = (DeviceInfoActivity) owner.activity;
                activity2.dismissLoading();
                activity2.showCalibrationDialog();
                return;
        }

    }
}
