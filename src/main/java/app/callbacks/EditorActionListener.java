/*
 * Reacts to the keyboard's done action in one of two text fields, chosen by kind: a device
 * settings row for kind 0, or the account edit screen for any other kind. On done, it hides the
 * keyboard and passes the typed text to an ActionTask on a new thread. The account branch also
 * clears focus and sets result 101. Both branches return true for every action, so the editor's
 * default handling never runs.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.user.UserAccountEditActivity;

import account.UserHolder;
import app.actions.ActionTask;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final int kind;
    public final Object target;

    public EditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0: {
                DeviceSettingsAdapter adapter = (DeviceSettingsAdapter) this.target;
                // 6: the "done" action of the keyboard
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((InputMethodManager) adapter.activity.getSystemService("input_method"))
                            .hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    String text = textView.getText().toString();
                    DevicePresenter presenter = ((DeviceSettingsActivity) adapter.host).presenter;
                    // ActionTask kind 7 receives the raw text, which is an empty string if the
                    // field is blank.
                    new Thread(new ActionTask(7, presenter, text)).start();
                }
                return true;
            }
            default: {
                UserAccountEditActivity activity = (UserAccountEditActivity) this.target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager manager = (InputMethodManager) activity.getSystemService("input_method");
                    // Unlike the adapter branch, this branch tolerates a null InputMethodManager.
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(activity.editText.getWindowToken(), 0);
                    }
                    String text = textView.getText().toString();
                    UserHolder presenter = activity.presenter;
                    new Thread(new ActionTask(24, presenter, text)).start();
                    textView.clearFocus();
                    // Result 101 is set at once, before the background work finishes.
                    activity.setResult(101);
                }
                return true;
            }
        }
    }
}
