/*
 * Runs one UI step for a DeviceInfoActivity, with mode choosing the step. Every branch shows a
 * toast or touches views, so it must run on the main thread. Modes 0 and 1 show an error toast,
 * mode 2 redraws the list, and any other mode closes the loading dialog.
 */
package app.callbacks;

import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;

public final class ActivityRunnable implements Runnable
{
    /**
     * Selects the branch in run; every value other than 0, 1 and 2 falls to the default branch,
     * which dismisses loading.
     */
    private final int mode;
    /**
     * Cast to DeviceInfoActivity in every branch, so it must be one or run fails with
     * ClassCastException.
     */
    private final DeviceInfoHost target;

    public ActivityRunnable(DeviceInfoHost target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
            {
                DeviceInfoActivity activity = (DeviceInfoActivity) target;
                Toast.makeText(activity, R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
            }
            break;
            case 1:
            {
                DeviceInfoActivity activity = (DeviceInfoActivity) target;
                Toast.makeText(activity, R.string.ble_error_lock_already_closed, Toast.LENGTH_SHORT).show();
            }
            break;
            case 2:
            {
                // A trigger could not be removed: the list is redrawn so its rows (the trigger
                // switch among them) show the stored state again.
                DeviceInfoActivity activity = (DeviceInfoActivity) target;
                // getAdapter returns null before an adapter is set, and the redraw is skipped
                // then.
                if (activity.recyclerView.getAdapter() != null) {
                    activity.recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            break;
            default:
            {
                ((DeviceInfoActivity) target).dismissLoading();
            }
            break;
        }
    }
}
