/*
 * Keeps the hex code field starting with '#'. Any text without it is replaced by a lone '#'.
 */
package app.widgets;

import android.text.Editable;
import android.text.TextWatcher;

import com.sylemex.zalnovel.location.LocationSettingsActivity;

public final class HtmlCodeWatcher implements TextWatcher {

    public final ColorPickerDialog dialog;

    public HtmlCodeWatcher(LocationSettingsActivity.ColorDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Check if the html code starts with a hash.
        if (!s.toString().startsWith("#")) {

            char[] firstChar = new char[1];
            firstChar[0] = '#';
            // Setting the text runs afterTextChanged again, but "#" passes the check, so it stops
            // there. Typing "F" into an empty field leaves just "#".
            dialog.htmlCodeText.setText(firstChar, 0, 1);
        }
    }
}
