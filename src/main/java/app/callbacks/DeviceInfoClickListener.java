/*
 * Handles a dialog button on the device info screen in one of two ways chosen by action. Action 0
 * starts a background UiTask on the presenter with exit access. Any other value dismisses the
 * dialog and opens position acquisition for request code 20000.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import app.background.UiTask;

import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.position.ZalnovelPositionAcquisitionActivity;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceInfoClickListener implements DialogInterface.OnClickListener
{
    final public int action;
    final public DeviceInfoActivity activity;

    /**
     * The parameters are activity then action, the reverse of the code-then-target order used by
     * the dispatchers in this package.
     */
    public DeviceInfoClickListener(final DeviceInfoActivity activity, final int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface di, final int which)
    {
        switch (action)
        {
            case 0:
            {
                final DeviceInfoPresenter presenter = activity.presenter;
                final Device.AccessType accessType = Device.AccessType.EXIT;
                new Thread(new UiTask(2, presenter, accessType)).start();
                break;
            }

            default:
                /* Dismiss the dialog */
                try
                {
                    // A failure to dismiss is swallowed so the activity still starts.
                    di.dismiss();
                }
                catch(final Exception e)
                {
                    /* Ignore it */
                }
                /* Start the position acquisition activity */
                final Intent intent = new Intent(activity, ZalnovelPositionAcquisitionActivity.class);
                activity.startActivityForResult(intent, 20000);
        }
    }
}
