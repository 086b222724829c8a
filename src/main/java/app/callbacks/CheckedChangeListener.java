/*
 * Handles switch toggles for three screens, with mode choosing the screen: a device setting, a
 * superuser preference and the time-slot toggle of an invitation schedule. Each branch acts only
 * while the button is pressed, so a user touch passes but setChecked calls made while binding rows
 * do not. Mode 1 either runs a device action on a new thread or opens the scan screen, mode 2
 * stores a preference, and every other mode edits the schedule held by the presenter.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.invitations.ScheduleAdapter;
import app.invitations.SchedulePresenter;
import app.utilities.AppUtils;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;
import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;
import com.sylemex.zalnovel.invitations.InvitationScheduleActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Invitation;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * 1 and 2 pick their own branches; any other value, 0 included, takes the schedule branch.
     */
    private final int mode;
    /**
     * Its type depends on mode: a DeviceSettingsAdapter for 1, a ZalnovelSuperuserSettingsActivity
     * for 2, a ScheduleAdapter otherwise.
     */
    private final Object data;

    public CheckedChangeListener(int mode, Object data)
    {
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (mode)
        {
            case 1:
            {
                DeviceSettingsAdapter adapter = (DeviceSettingsAdapter) data;
                if (buttonView.isPressed())
                {
                    DevicePresenter presenter = ((DeviceSettingsActivity) adapter.activity).presenter;
                    // When compareVersions ranks the device version below "2.3", the action runs
                    // at once on a background thread with the new state. Otherwise the scan screen
                    // opens with the device and the wanted state, and its result comes back to the
                    // settings screen under request code 18.
                    if (AppUtils.compareVersions(presenter.device.version, "2.3") < 0)
                    {
                        new Thread(new DeviceActionRunnable4(0, presenter, isChecked)).start();
                    }
                    else
                    {
                        ConnectionTarget view = presenter.activity;
                        Intent intent = new Intent((Context) view, ScanDeviceActivity.class);
                        intent.putExtra("device_info", presenter.device);
                        intent.putExtra("opening", isChecked);
                        ((ZalnovelActivity) view).startActivityForResult(intent, 18);
                    }
                }
            }
            break;
            case 2:
            {
                ZalnovelSuperuserSettingsActivity activity = (ZalnovelSuperuserSettingsActivity) data;
                if (buttonView.isPressed())
                {
                    activity.notificationJobScheduled = isChecked;
                    // apply writes the preference asynchronously; the field is set first, so
                    // refreshViews already sees the new value.
                    SharedPreferences.Editor editor = activity.getPreferences().edit();
                    editor.putBoolean("notification_job_scheduled", activity.notificationJobScheduled);
                    editor.apply();
                    activity.refreshViews();
                }
            }
            break;
            default:
            {
                ScheduleAdapter adapter = (ScheduleAdapter) data;
                if (buttonView.isPressed())
                {
                    SchedulePresenter presenter = ((InvitationScheduleActivity) adapter.activity).presenter;
                    Invitation invitation = presenter.schedule;
                    // Unchecked gives null and checked gives an empty array, so code that tests
                    // timeSlots for null can tell the two states apart.
                    if (!isChecked)
                        invitation.timeSlots = null;
                    else
                        invitation.timeSlots = new Invitation.TimeSlot[0];
                    presenter.refreshView();
                }
            }
            break;
        }
    }
}
