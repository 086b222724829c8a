/*
 * Turns a numbered step outcome into one of three screens on the settings activity: success for
 * 10, 12 and 13, error for 2, 5, 8, 11 and 14, and no-internet for every other id.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsRunnable implements Runnable
{
    public final int stepId;
    public final ConnectionTarget target;

    public DeviceSettingsRunnable(final ConnectionTarget target, final int stepId)
    {
        this.stepId = stepId;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch (this.stepId)
        {
            case 3:
            case 6:
            case 9:
            case 1:
            case 4:
            case 7:
            case 0:
            // The target must be a DeviceSettingsActivity, or the cast throws.
            default:
                ((DeviceSettingsActivity) this.target).showNoInternet();
                return;

            case 12:
            case 10:
            case 13:
                ((DeviceSettingsActivity) this.target).showSuccess();
                return;
                
            case 11:
            case 8:
            case 14:
            case 5:
            case 2:
                ((DeviceSettingsActivity) this.target).showError();
        }
    }
}
