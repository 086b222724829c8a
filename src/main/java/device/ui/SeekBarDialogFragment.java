/*
 * Asks the user for an integer from minValue to maxValue with a SeekBar inside an AlertDialog. The
 * bar works in offsets from minValue. SeekBarListener writes each change into currentValue,
 * ConfirmClickListener reports it on Accept, and CancelListener reports cancellation. The caller
 * sets listener after construction; while it is null, neither outcome reaches anyone.
 */
package device.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sylemex.zalnovel.R;

public final class SeekBarDialogFragment extends DialogFragment
{
    public final int minValue;
    public final int maxValue;
    public final String title;
    public ValueListener listener;
    public int currentValue;

    public SeekBarDialogFragment(int currentValue, int maxValue, String title)
    {
        // minValue is 0 in both constructors and final, so seekbar progress always equals the
        // value.
        this.minValue = 0;
        this.title = title;
        this.currentValue = currentValue;
        this.maxValue = maxValue;
        this.listener = null;
    }

    public SeekBarDialogFragment()
    {
        // A public no-argument constructor is what the framework uses to recreate a fragment; this
        // one gives the range 0 to 0 and no title.
        this(0, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A dialog restored after recreation has no listener, so it closes rather than drop the
        // value the user accepts.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        // Inflated with the application context and no parent, so the dialog's own container lays
        // it out.
        View seekBarView = LayoutInflater.from(this.getContext().getApplicationContext()).inflate(R.layout.dialog_with_seekbar, null);
        SeekBar seekBar = (SeekBar)seekBarView.findViewById(R.id.seek_bar);
        TextView minValueView = (TextView)seekBarView.findViewById(R.id.tvMinValue);
        TextView maxValueView = (TextView)seekBarView.findViewById(R.id.tvMaxValue);
        TextView valueView = (TextView)seekBarView.findViewById(R.id.tvValue);

        int max = this.maxValue;
        int min = this.minValue;
        // The bar runs from 0 to max - min. For example, min 0, max 100 and current 40 give a bar
        // max of 100 and progress 40.
        seekBar.setMax(max - min);
        seekBar.setProgress(this.currentValue - min);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, valueView));
        minValueView.setText(Integer.toString(min));
        maxValueView.setText(Integer.toString(max));
        valueView.setText(Integer.toString(this.currentValue));
        int negative = R.string.cancel;
        builder.setPositiveButton(R.string.accept, new ConfirmClickListener(this));
        // The negative button cancels the dialog, so CancelListener below, not a click handler,
        // reports the result.
        builder.setNegativeButton(negative, new CancelClickListener());
        CancelListener listener = new CancelListener(this);
        builder.setOnCancelListener(listener);
        builder.setView(seekBarView);
        builder.setMessage(this.title);

        return builder.create();
    }

}
