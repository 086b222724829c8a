/*
 * Handles the keyboard's editor action for one of two screens, chosen by kind. Kind 0 serves the
 * room settings screen: on Done it hides the keyboard, then either enqueues a rename request for
 * the room through the app's request queue or, for an empty name, shows an alert that closes
 * itself. Any other kind serves the colour picker dialog: on Done it parses the hex field and
 * copies the red, green and blue parts into the dialog's fields and text views.
 */
package app.location;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.listeners.ActionClickListener;
import app.widgets.ColorPickerDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.ZalnovelAPP;
import com.sylemex.zalnovel.location.RoomSettingsActivity;
import com.sylemex.sentiolibrary.models.Room;

public final class EditorActionHandler implements TextView.OnEditorActionListener {

    /**
     * 0 means target is a RoomSettingsActivity; any other value means a ColorPickerDialog. A
     * mismatched target throws ClassCastException on the cast.
     */
    public final int kind;
    public final Object target;

    public EditorActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (kind) {
            case 0: {
                RoomSettingsActivity roomSettingsActivity = (RoomSettingsActivity) target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) roomSettingsActivity.getSystemService("input_method");
                    View currentFocus = roomSettingsActivity.getCurrentFocus();
                    // With nothing focused, a new unattached View is created so that
                    // getWindowToken has an object to call on.
                    if (currentFocus == null) {
                        currentFocus = new View(roomSettingsActivity.getApplicationContext());
                    }
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    // Only an empty string is refused; a name of spaces passes and is sent as is.
                    if (!v.getText().toString().isEmpty()) {
                        RoomCustomizationPresenter presenter = roomSettingsActivity.presenter;
                        String name = v.getText().toString();
                        BitmapLoader loader = presenter.bitmapLoader;
                        Context context = (Context) presenter.activity;
                        Room room = presenter.room;
                        loader.getClass();
                        // The URL is the api_url resource followed by "/api/1.0/room/update". The
                        // callback gets the context, loader, room and new name so that it can act
                        // on the outcome.
                        ZalnovelAPP.instance.enqueue(new RoomRenameRequest(androidx.compose.ui.platform.StringHelpers.stringWithSuffix(context, R.string.api_url, new StringBuilder(), "/api/1.0/room/update"), new RoomCreateCallback(context, loader, room, name), new VolleyCallback(2), context, room, name));
                    } else {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(roomSettingsActivity);
                        builder.setMessage(roomSettingsActivity.getString(R.string.name_cannot_be_empty));
                        builder.setCancelable(false);
                        builder.setPositiveButton(roomSettingsActivity.getResources().getString(R.string.ok), new ActionClickListener(4, roomSettingsActivity, v));
                        final androidx.appcompat.app.AlertDialog dialog = builder.create();
                        dialog.show();
                        // The alert closes on its own after 1500 ms even if OK is never pressed.
                        new Handler().postDelayed(new DialogDismissRunnable(0, dialog), 1500);
                    }
                } else {
                    roomSettingsActivity.getClass();
                }
                // For the room screen every action, Done or not, is reported as handled.
                return true;
            }
            default: {
                ColorPickerDialog colorPickerDialog = (ColorPickerDialog) target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty hex field skips parsing and falls through to return false.
                    if (colorPickerDialog.htmlCodeText.getText().length() != 0) {
                        try {
                            // Color.parseColor takes forms such as "#FF8000", which gives red 255,
                            // green 128 and blue 0; any alpha byte is dropped by the three
                            // extractions.
                            int parseColor = Color.parseColor(colorPickerDialog.htmlCodeText.getText().toString());
                            colorPickerDialog.red = Color.red(parseColor);
                            colorPickerDialog.green = Color.green(parseColor);
                            colorPickerDialog.blue = Color.blue(parseColor);
                            colorPickerDialog.redText.setText(String.valueOf(colorPickerDialog.red));
                            colorPickerDialog.greenText.setText(String.valueOf(colorPickerDialog.green));
                            colorPickerDialog.blueText.setText(String.valueOf(colorPickerDialog.blue));
                            return true;
                        } catch (Exception ignored) {
                            // Text that cannot be parsed leaves the colour fields unchanged but
                            // still reports the action as handled.
                            return true;
                        }
                    }
                } else {
                    colorPickerDialog.getClass();
                }
                // Reached for non-Done actions or an empty field, letting the system apply its
                // default handling.
                return false;
            }
        }
    }
}
