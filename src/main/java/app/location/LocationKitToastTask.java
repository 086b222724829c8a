/*
 * Shows a short toast on the devices activity. Kind 0 shows the failed-to-connect message; any
 * other kind shows the lock-already-closed message.
 */
package app.location;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;

public final class LocationKitToastTask implements Runnable {

    public final int kind;
    public final LocationKitActivityRef target;

    public LocationKitToastTask(LocationKitActivityRef target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // target must be a LocationKitDevicesActivity, or the cast throws. Because the
                // task creates a Toast, it must run on a thread with a Looper, such as the main
                // thread.
                LocationKitDevicesActivity devicesActivity = (LocationKitDevicesActivity) target;
                devicesActivity.getClass();
                Toast.makeText(devicesActivity, R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
            }
            break;
            default: {
                LocationKitDevicesActivity devicesActivity = (LocationKitDevicesActivity) target;
                devicesActivity.getClass();
                Toast.makeText(devicesActivity, R.string.ble_error_lock_already_closed, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
