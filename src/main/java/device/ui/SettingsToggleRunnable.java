/*
 * Action 0 sends a roller action and then posts action 1 to the main looper, so the view changes
 * run on the UI thread. Sending happens only if the RollerDevice allows it, through the API or
 * Bluetooth as its communication method says. Action 1 shows the pause icon, hides the centre
 * progress and re-enables the layout. Any other value applies state 1 with a physically-open
 * alert.
 */
package device.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.ui.SettingsToggle;

import app.device.RollerDevice;

public final class SettingsToggleRunnable implements Runnable
{
    public final int action;
    public final SettingsToggle toggle;

    public SettingsToggleRunnable(SettingsToggle toggle, int action)
    {
        this.action = action;
        this.toggle = toggle;
    }

    @Override
    public final void run()
    {
        switch (action)
        {
            case 0:

                try
                {
                    // When the device refuses the action, nothing is sent, but the controls are
                    // still restored below.
                    if (((RollerDevice) toggle.device).checkActionCanBeExecuted(toggle.context))
                    {
                        // Method 0 throws because there is no channel, 1 sends through the API and
                        // 2 through Bluetooth; any other value sends nothing.
                        switch (((RollerDevice) toggle.device).getCommunicationMethod(toggle.context))
                        {
                            case 0: throw new FailureDeviceActionException("Cannot communicate with device");
                            case 1:
                                ((RollerDevice) toggle.device).sendActionViaApi(toggle.context, 0, ((RollerDevice) toggle.device).actionRetry(toggle.context, ((RollerDevice) toggle.device).communicationMethod));
                                break;
                            case 2:
                                ((RollerDevice) toggle.device).sendActionViaBluetooth(toggle.context, 0, ((RollerDevice) toggle.device).actionRetry(toggle.context, ((RollerDevice) toggle.device).communicationMethod));
                                break;
                        }
                    }
                } catch (FailureDeviceActionException exception) {
                    // A failure is only printed, so the toggle is re-enabled whether or not the
                    // action went out.
                    exception.printStackTrace();
                }
                // Posted outside the try, so it runs after a send, a refused check or a caught
                // FailureDeviceActionException alike.
                new Handler(Looper.getMainLooper()).post(new SettingsToggleRunnable(toggle, 1));
                return;
            case 1:
                toggle.views.pauseIcon.setVisibility(View.VISIBLE);
                toggle.views.centerProgress.setVisibility(View.GONE);
                toggle.views.layout.setClickable(true);
                toggle.views.layout.setEnabled(true);
                return;
            default:
                toggle.applyState(1);
                (new AlertDialog.Builder(toggle.context)).setMessage(toggle.context.getString(R.string.error_lock_physically_open)).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
