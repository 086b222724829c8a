/*
 * Handles the keyboard action on the account name field. On Done, a non-empty name is saved
 * through the screen's presenter on a new background thread, focus is cleared and result code 101
 * is set. An empty name instead shows an error dialog whose OK button runs an ActionDialogListener
 * built with the user and action 3. The method always returns false, so the editor's default Done
 * handling still runs after this code.
 */
package account;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.User;
import app.invitation.ui.ActionDialogListener;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.UserAccountEditActivity;

public final class AccountNameEditorListener implements TextView.OnEditorActionListener {
    // This listener informs about name change
    public final UserAccountEditActivity activity;
    public final User user;

    public AccountNameEditorListener(UserAccountEditActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        UserAccountEditActivity activity = this.activity;
        activity.getClass();
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE: {
                // username not empty: save it in the background
                if (view.getText().toString().length() > 0) {
                    String text = view.getText().toString();
                    UserHolder presenter = activity.presenter;
                    // The text is captured before the thread starts, so later edits to the field
                    // do not change what updateName receives.
                    new Thread(() -> presenter.updateName(text)).start();

                    view.clearFocus();  // removes focus to hide keyboard
                    // 101 is the result code the calling screen gets once this activity finishes.
                    activity.setResult(101);
                }
                // username empty
                else {
                    // customize alert dialog
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(activity.getText(R.string.error));
                    dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                    // Set message
                    dialogBuilder.setMessage(R.string.name_cannot_be_empty);

                    // positive button
                    DialogInterface.OnClickListener positiveClickListener
                            = new ActionDialogListener(activity, user, 3);
                    dialogBuilder.setPositiveButton(android.R.string.ok, positiveClickListener);

                    // Show "name shouldn't be empty" alert dialog
                    dialogBuilder.show();
                }
            }
        }
        return false;
    }
}
