package app.callbacks;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.zalnovel.tasks.DispatchTask;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Trigger;
import device.ui.ConnectingDialogFragment;

/**
 * Handles the positive button of two dialogs, with mode choosing the dialog, and turns the
 * dialog's inputs into a background job shown behind a loading dialog. Mode 0 copies a weekday
 * mask into a trigger's time event and dispatches the trigger. Any other mode adds a picked
 * duration up to minutes and sends it as a setting. Each branch stores the loading dialog on the
 * activity and shows it before its thread starts.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener
{
    private final int mode;
    private final ZalnovelActivity activity;
    /**
     * A Trigger in mode 0, otherwise the hours NumberPicker.
     */
    private final Object first;
    /**
     * In mode 0 a byte array whose first element is the day mask, otherwise the minutes
     * NumberPicker.
     */
    private final Object second;

    public DialogConfirmListener(ZalnovelActivity activity, Object first, Object second, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0:
            {
                DeviceInfoActivity infoActivity = (DeviceInfoActivity) activity;
                Trigger trigger = (Trigger) first;
                byte[] days = (byte[]) second;
                Trigger.TimeEvent event = trigger.timeEvent;
                // each bit of the mask selects one weekday
                byte dayMask = days[0];
                // Monday is bit 0 through Sunday at bit 6, and bit 7 is not read. For example a
                // mask of 0x15 (1 + 4 + 16) sets Monday, Wednesday and Friday and clears the other
                // days.
                event.monday = (dayMask & 1) == 1;
                event.tuesday = (dayMask & 2) == 2;
                event.wednesday = (dayMask & 4) == 4;
                event.thursday = (dayMask & 8) == 8;
                event.friday = (dayMask & 0x10) == 16;
                event.saturday = (dayMask & 0x20) == 32;
                event.sunday = (dayMask & 0x40) == 64;
                (infoActivity.loadingDialog = new ConnectingDialogFragment(
                        infoActivity.getString(R.string.creating_automated_action))).prepare();
                infoActivity.loadingDialog.show(infoActivity.getSupportFragmentManager(), "Loading");
                DeviceInfoPresenter presenter = infoActivity.presenter;
                new Thread(new DispatchTask(2, presenter, trigger)).start();
            }
            break;
            default:
            {
                DeviceSettingsActivity settingsActivity = (DeviceSettingsActivity) activity;
                NumberPicker hoursPicker = (NumberPicker) first;
                NumberPicker minutesPicker = (NumberPicker) second;
                // For example 2 hours and 15 minutes give 120 + 15 = 135 minutes, which is passed
                // to SettingsTask with 1 as its second argument.
                int hoursInMinutes = hoursPicker.getValue() * 60;
                int totalMinutes = minutesPicker.getValue() + hoursInMinutes;
                (settingsActivity.loadingDialog = new ConnectingDialogFragment()).prepare();
                settingsActivity.loadingDialog.show(settingsActivity.getSupportFragmentManager(), "Loading");
                DevicePresenter presenter = settingsActivity.presenter;
                new Thread(new SettingsTask(totalMinutes, 1, presenter)).start();
            }
            break;
        }
    }
}
