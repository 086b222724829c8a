package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.legacy.ZalnovelThermostatProgramActivity;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Shows a dialog with hour and minute pickers for a thermostat program question and reports the
 * answer through state it shares with the caller. result[0] receives the answer and done is
 * released when the dialog ends through OK, Disable or cancel. The runnable builds views, so it
 * must run on the UI thread, while the waiting side acquires done before reading result[0]. OK
 * stores a time of day in milliseconds, and Disable or cancelling stores -1.
 */
public final class ThermostatTimePickerRunnable implements Runnable {

    public final ZalnovelThermostatProgramActivity activity;
    public final String question;
    public final int initialHours;
    public final long[] result;
    /**
     * Released by whichever of OK, Disable or cancel ends the dialog, which signals the waiting
     * side that result[0] is set.
     */
    public final Semaphore done;

    public ThermostatTimePickerRunnable(ZalnovelThermostatProgramActivity activity, String question, int initialHours, long[] result, Semaphore done) {
        this.activity = activity;
        this.question = question;
        this.initialHours = initialHours;
        this.result = result;
        this.done = done;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_thermostat_question, null);
        final TextView tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
        tvQuestion.setText(question);
        final NumberPicker npHours = (NumberPicker) v.findViewById(R.id.pickerHours);
        npHours.setMaxValue(23);
        npHours.setMinValue(0);
        // initialHours must lie within 0 to 23, the range set just above; the minutes picker
        // always starts at 0.
        npHours.setValue(this.initialHours);
        // Blocking descendant focus keeps the picker's text field from taking focus, so values
        // change only by scrolling and no keyboard opens.
        npHours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npHours.setFormatter(new HoursFormatter());

        final NumberPicker npMinutes = (NumberPicker) v.findViewById(R.id.pickerMinutes);
        npMinutes.setMaxValue(59);
        npMinutes.setMinValue(0);
        npMinutes.setValue(0);
        npMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npMinutes.setFormatter(new MinutesFormatter());

        builder.setView(v).setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, 7 hours and 30 minutes give 25,200,000 + 1,800,000 = 27,000,000 ms.
                long hours = TimeUnit.HOURS.toMillis(npHours.getValue());
                result[0] = hours + TimeUnit.MINUTES.toMillis(npMinutes.getValue());

                done.release();
            }
        }).setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 marks that no time was chosen; it cannot clash with a real answer, because OK
                // never produces a negative value.
                result[0] = -1;
                done.release();
            }
        });

        // Dismissing the dialog without a button gives no time (-1) and releases done.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result[0] = -1;
                done.release();
            }
        });
        builder.show();
    }
}
