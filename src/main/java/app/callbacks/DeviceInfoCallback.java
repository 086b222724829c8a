package app.callbacks;

import app.listeners.PreviousDayListener;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ui.ActionButton;
import com.sylemex.zalnovel.utils.ui.VideoView2;

import app.utilities.AppUtils;
import app.widgets.SnackBarView;
import com.android.volley.Response;

/**
 * One callback type for several listeners. The target's runtime type has to match whichever
 * interface is called: int[] for errors, DeviceInfoActivity for onClick and VideoView2 for action
 * buttons.
 */
public final class DeviceInfoCallback implements
        VideoView2.RecClickListener,
        ActionButton.ActionListener,
        SnackBarView.ButtonClickListener,
        Response.ErrorListener
{
    public final Object target;

    public DeviceInfoCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        final int[] result = (int[]) this.target;
        synchronized (result) {
            // Sets the error code 999 and wakes a thread waiting on this same array. The notify
            // has to be inside the synchronized block, or it throws IllegalMonitorStateException.
            result[0] = 999;
            result.notify();
        }
    }

    @Override
    public void onClick() {
        final DeviceInfoActivity activity = (DeviceInfoActivity) this.target;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg = activity.getString(R.string.calibration_previous_message);

        builder.setMessage(msg);
        builder.setPositiveButton(
                R.string.validation_confirm,
                new PreviousDayListener(activity, 0));
        builder.setNegativeButton(
                android.R.string.cancel,
                AppUtils.cancelListener);
        builder.show();
    }

    @Override
    public void onAction(ActionButton button) {
        // No screen sets this class on an ActionButton (its users pass it as the video row's
        // record listener with a DeviceDetailAdapter, as the calibration alert's button listener
        // with a DeviceInfoActivity, or as a Volley error listener), so there is nothing to run.
    }
}
