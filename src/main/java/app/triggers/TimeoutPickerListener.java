/*
 * Confirm listener for a timeout dialog. It adds the hours, minutes and seconds pickers into
 * seconds, shows the total in a text view and stores it as the activity's delay, with zero meaning
 * disabled.
 */
package app.triggers;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.triggers.ZalnovelTriggerOptionsActivity;

public final class TimeoutPickerListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final NumberPicker hoursPicker;
    public final NumberPicker minutesPicker;
    public final NumberPicker secondsPicker;
    public final TextView valueView;
    public final ZalnovelTriggerOptionsActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int hours = this.hoursPicker.getValue();
        int minutes = this.minutesPicker.getValue();
        // Example: 1 h, 2 min and 5 s give 3600 + 120 + 5 = 3725, shown as "3725s".
        long timeout = (long)(hours * 3600 + minutes * 60 + this.secondsPicker.getValue());

        try {
            // Zero sets delay to null and shows the disabled text instead of "0s".
            if(timeout == 0L) {
                this.valueView.setText(this.context.getResources().getString(R.string.disabled));
                this.activity.delay = null;
            }
            else {
                this.valueView.setText(timeout + "s");
                this.activity.delay = timeout;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first activity receives the delay; the last argument is stored as the Context used to
     * read string resources.
     */
    public TimeoutPickerListener(ZalnovelTriggerOptionsActivity activity, NumberPicker hoursPicker, NumberPicker minutesPicker, NumberPicker secondsPicker, TextView valueView, ZalnovelTriggerOptionsActivity activity1) {
        this.activity = activity;
        this.hoursPicker = hoursPicker;
        this.minutesPicker = minutesPicker;
        this.secondsPicker = secondsPicker;
        this.valueView = valueView;
        this.context = activity1;
    }
}
