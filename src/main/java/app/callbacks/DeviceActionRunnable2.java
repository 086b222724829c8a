/*
 * Runnable acting on a DeviceInfoActivity: action 0 shows the out-of-schedule reservation toast,
 * and any other action dismisses the loading indicator. Both branches touch the UI, so run must
 * execute on the main thread, and a target that is not a DeviceInfoActivity throws
 * ClassCastException.
 */
package app.callbacks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;

public final class DeviceActionRunnable2 implements Runnable {
    public final DeviceInfoHost target;
    public final int actionId;

    public DeviceActionRunnable2(final DeviceInfoHost target, final int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0: {
                DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) this.target;
                deviceInfoActivity.getClass();
                Toast.makeText(deviceInfoActivity, R.string.reservations_action_out_of_schedule, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                DeviceInfoActivity deviceInfoActivity = (DeviceInfoActivity) this.target;

                deviceInfoActivity.dismissLoading();
                return;
            }
        }
    }
}
