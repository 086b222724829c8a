/*
 * Validates the name typed into a rename dialog. A non-empty name closes the dialog and starts
 * LocationTokenTask on a new thread; an empty one shows an error message that is closed after a
 * delay.
 */
package app.location;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;

public final class RenameClickListener implements View.OnClickListener {
    public final LocationMainActivity activity;
    public final EditText editText;
    public final AlertDialog dialog;

    public RenameClickListener(LocationMainActivity activity, EditText editText, AlertDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        LocationMainActivity activity = this.activity;
        String name = this.editText.getText().toString();
        // Only the empty string is rejected; the text is not trimmed, so a name of spaces passes.
        if (!name.isEmpty()) {
            // hide() keeps the dialog instance, so it can be shown again later, unlike dismiss().
            this.dialog.hide();
            LocationMainPresenter presenter = activity.presenter;
            new Thread(new LocationTokenTask(presenter, name, 2)).start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.getString(R.string.name_cannot_be_empty);
            builder.setMessage(message);
            builder.setCancelable(false);
            AlertDialog errorDialog = builder.create();
            errorDialog.show();
            DialogDismissRunnable dismiss = new DialogDismissRunnable(0, errorDialog);
            // setCancelable(false) stops back presses and outside taps from closing the error
            // dialog. The runnable is posted 1500 ms later through a Handler on the current
            // thread's looper.
            new Handler().postDelayed(dismiss, 1500L);
        }
    }
}
