/*
 * Builds the color picker dialog that a subclass completes. Red, green and blue each have a seek
 * bar and a text field, and a shared hex code field and a preview box show the result. Seek bar
 * moves are copied into the text fields, typed numbers are copied back into the seek bars, and
 * both update the shared int fields. The preview and hex code are recomputed from those fields.
 */
package app.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationSettingsActivity;

import app.callbacks.DialogClickListener10;
import app.callbacks.DialogClickListener3;

import app.location.EditorActionHandler;

/**
 * Dialog to pick a color
 */
public abstract class ColorPickerDialog extends AlertDialog.Builder {

    // Values
    public int red;
    public int green;
    public int blue;

    // Input fields
    public SeekBar redSeek;
    public EditText redText;
    public SeekBar greenSeek;
    public EditText greenText;
    public SeekBar blueSeek;
    public EditText blueText;
    public EditText htmlCodeText;
    public LinearLayout colorPreview;

    public ColorPickerDialog(Context context) {

        super(context);
        // The cast only succeeds when the instance is a LocationSettingsActivity.ColorDialog, so
        // that subclass is the only one that can be constructed.
        LocationSettingsActivity.ColorDialog colorDialog = (LocationSettingsActivity.ColorDialog) this;
        // One listener serves all three seek bars and tells them apart by comparing the bar it
        // receives with the stored fields.
        SeekBar.OnSeekBarChangeListener seekBarListener = new ColorSeekBarListener(colorDialog);

        setTitle(R.string.mod_customization_header_color);

        // Inflate the dialog view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null, false);

        // Init Seekbars.
        redSeek = contentView.findViewById(R.id.seekRed);
        redText = contentView.findViewById(R.id.etRedValue);
        greenSeek = contentView.findViewById(R.id.seekGreen);
        greenText = contentView.findViewById(R.id.etGreenValue);
        blueSeek = contentView.findViewById(R.id.seekBlue);
        blueText = contentView.findViewById(R.id.etBlueValue);
        htmlCodeText = contentView.findViewById(R.id.etHtmlCode);
        colorPreview = contentView.findViewById(R.id.layoutColor);

        // Set seekbar listeners
        redSeek.setOnSeekBarChangeListener(seekBarListener);
        blueSeek.setOnSeekBarChangeListener(seekBarListener);
        greenSeek.setOnSeekBarChangeListener(seekBarListener);

        // Set text listeners.
        redText.addTextChangedListener(new RedValueWatcher(colorDialog));
        greenText.addTextChangedListener(new GreenValueWatcher(colorDialog));
        blueText.addTextChangedListener(new BlueValueWatcher(colorDialog));
        // The hex field gets both an editor action handler and a watcher that keeps a leading '#'.
        htmlCodeText.setOnEditorActionListener(new EditorActionHandler(1, this));
        htmlCodeText.addTextChangedListener(new HtmlCodeWatcher(colorDialog));

        // The buttons are added after the view is set.
        setView(contentView);

        setPositiveButton(getContext().getText(R.string.select), new DialogClickListener10(9, this));
        setNegativeButton(getContext().getText(R.string.cancel), new DialogClickListener3(6));
    }
}
