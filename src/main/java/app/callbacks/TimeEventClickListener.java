/*
 * Drives the time-event choice inside a trigger editing dialog. A tap on the sunrise, sunset or
 * time-of-day row highlights that row and writes the matching begin reference into the trigger. A
 * time-of-day tap also opens a 24-hour time picker whose listener fills in the time value. Every
 * tap then clears the trigger's begin value, marks the edit as changed, and enables or disables
 * the dialog's positive button from a flag kept by the screen.
 */
package app.callbacks;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.sentiolibrary.models.Trigger;

public final class TimeEventClickListener implements View.OnClickListener
{
    public final TextView timeDayText;
    public final TextView sunsetText;
    public final TextView sunriseText;
    public final DeviceInfoActivity activity;
    public final ImageView timeDayIcon;
    public final ImageView sunsetIcon;
    public final ImageView sunriseIcon;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final TextView timeValueText;
    public final int selectedColor;

    public final Trigger trigger;
    /**
     * These are one-element arrays shared with the code that built this listener, so changed[0]
     * written here and enabled[0] read here are the same cells that code sees.
     */
    public final boolean[] changed;
    public final byte[] enabled;

    public TimeEventClickListener(final DeviceInfoActivity owner, final TextView sunriseText,
                                  final ImageView sunriseIcon, final TextView sunsetText, final ImageView sunsetIcon,
                                  final TextView timeDayText, final ImageView timeDayIcon, 
                                  final TextView timeValueText, final int selectedColor,
                                  final Trigger trigger, final boolean[] changed,
                                  final androidx.appcompat.app.AlertDialog dialog, final byte[] enabled)
    {
        this.activity = owner;
        this.sunriseText = sunriseText;
        this.sunriseIcon = sunriseIcon;
        this.sunsetText = sunsetText;
        this.sunsetIcon = sunsetIcon;
        this.timeDayText = timeDayText;
        this.timeDayIcon = timeDayIcon;
        this.timeValueText = timeValueText;
        this.selectedColor = selectedColor;
        this.trigger = trigger;
        this.changed = changed;
        this.dialog = dialog;
        this.enabled = enabled;
    }
    
    /**
     * Highlights one of three options: the chosen text takes primaryColor and its icon is shown
     * tinted with it, while the other two go black with their icons hidden. Options 0 and 1 also
     * clear the time value text. Option 2 leaves it for the picker, and any other option changes
     * nothing.
     */
    public final void selectOption(final int option, final int primaryColor)
    {
        switch (option)
        {
            case 0:
                this.sunriseText.setTextColor(primaryColor);
                this.sunriseIcon.setVisibility(View.VISIBLE);
                // SRC_ATOP paints the colour over the icon's own pixels and keeps its shape.
                this.sunriseIcon.getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

                this.sunsetText.setTextColor(this.activity.getColor(R.color.black));
                this.sunsetIcon.setVisibility(View.GONE);

                this.timeDayText.setTextColor(this.activity.getColor(R.color.black));
                this.timeDayIcon.setVisibility(View.GONE);

                this.timeValueText.setText("");
                return;

            case 1:
                this.sunsetText.setTextColor(primaryColor);
                this.sunsetIcon.setVisibility(View.VISIBLE);
                this.sunsetIcon.getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

                this.sunriseText.setTextColor(this.activity.getColor(R.color.black));
                this.sunriseIcon.setVisibility(View.GONE);

                this.timeDayText.setTextColor(this.activity.getColor(R.color.black));
                this.timeDayIcon.setVisibility(View.GONE);

                this.timeValueText.setText("");
                return;

            case 2:
                this.timeDayText.setTextColor(primaryColor);
                this.timeDayIcon.setVisibility(View.VISIBLE);
                this.timeDayIcon.getDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

                this.sunsetText.setTextColor(this.activity.getColor(R.color.black));
                this.sunsetIcon.setVisibility(View.GONE);

                this.sunriseText.setTextColor(this.activity.getColor(R.color.black));
                this.sunriseIcon.setVisibility(View.GONE);
        }
    }
    
    @Override
    @SuppressLint("SimpleDateFormat")
    public void onClick(final View v)
    {
        // SUNRISE
        if (v.getId() == R.id.linlaSunrise)
        {
            this.selectOption(0, this.selectedColor);
            // Sunrise and sunset need no clock time, so no picker opens for them. Only the
            // time-of-day row uses NONE and a picker.
            this.trigger.timeEvent.eventType = Trigger.TimeEvent.BeginReference.SUNRISE;
        }

        // SUNSET
        else if (v.getId() == R.id.linlaSunset)
        {
            this.selectOption(1, this.selectedColor);
            this.trigger.timeEvent.eventType = Trigger.TimeEvent.BeginReference.SUNSET;
        }

        // TIME DAY
        else if (v.getId() == R.id.linlaTimeDay)
        {
            this.selectOption(2, this.selectedColor);
            this.trigger.timeEvent.eventType = Trigger.TimeEvent.BeginReference.NONE;

            // Show time picker
            final TimePickerDialog datePickerDialog = new TimePickerDialog(this.activity,
                    new TimeSetListener(this, this.trigger, this.timeValueText),
                    0, 0, true);

            datePickerDialog.show();
        }

        // Reset begin
        this.trigger.timeEvent.begin = null;
        // The begin reset above and this flag apply to every click, including one on a view whose
        // id matches none of the three rows.
        this.changed[0] = true;

        // Update positive button
        final Button positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button stays disabled while enabled[0] is 0, and any non-zero value enables it.
        positiveButton.setEnabled(this.enabled[0] != 0);
    }
}
