package app.tasks;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.NotificationManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.widget.DeviceWidgetLargeProvider;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

/**
 * Runnable that dispatches on action, always with the same Context.
 */
public final class UiTaskRunnable implements Runnable {
    public final int action;

    public final Context context;

    public UiTaskRunnable(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void run() {
        // Every action other than 0 to 4 shows the out-of-schedule reservation toast.
        switch (this.action) {
            case 0:
                // Profile installer write
                androidx.profileinstaller.ProfileInstaller.writeProfile(context);
                break;

            case 1:
                // Device not found toast
                int NO_REQUEST = NotificationManager.NotificationReceiver.NO_REQUEST;
                Toast.makeText(context, R.string.global_device_not_found, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                // Location limit exceeded toast
                Toast locationToast = Toast.makeText(
                    context,
                    context.getString(R.string.error_680_location_capacity_exceeded),
                    Toast.LENGTH_SHORT
                );
                locationToast.show();
                break;

            case 3:
                // Widget action refused by a reservation (out of schedule).
                DeviceWidgetLargeProvider.showOutOfScheduleToast(context);
                break;

            case 4:
                // Widget action failed for any other reason: the device could not be reached.
                DeviceWidgetLargeProvider.showDeviceNotFoundToast(context);
                break;

            default:
                // Show reservation action out of schedule alert
                int DEFAULT_CODE = GarageDoorDevice.DEFAULT_CODE;
                Toast.makeText(context, R.string.reservations_action_out_of_schedule, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
