/*
 * Handles a click on a PIN dialog, without checking which button was pressed: it hides the soft
 * keyboard, reads the typed text and hands it to the settings activity's BLE order method.
 */
package app.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sylemex.zalnovel.extra.ZalnovelSuperuserSettingsActivity;

public final class PinDialogClickListener implements DialogInterface.OnClickListener {

    public final EditText inputField;
    public final ZalnovelSuperuserSettingsActivity activity;
    public final View anchorView;

    public PinDialogClickListener(ZalnovelSuperuserSettingsActivity activity, View anchorView, EditText inputField) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.inputField = inputField;
    }

    /**
     * Ukrywa klawiaturę i przekazuje wpisany PIN do aktywności
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the anchor view's window token, so the keyboard for that window closes before the
        // order is sent.
        imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        // The text is read at click time, so an empty field is passed on as an empty PIN.
        String PIN = inputField.getText().toString();
        activity.sendDeviceBleOrder(PIN, true, 5);
    }
}
