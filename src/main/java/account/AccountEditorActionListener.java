/*
 * Handles the editor action of a field in UserAccountEditActivity. When the Done key is pressed,
 * it hides the soft keyboard, hands the field's text to the activity's presenter on a new thread,
 * clears focus and sets the activity result.
 */
package account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.background.TaskRunnable2;

import com.sylemex.zalnovel.user.UserAccountEditActivity;

public final class AccountEditorActionListener implements TextView.OnEditorActionListener {

    public final UserAccountEditActivity activity;

    public AccountEditorActionListener(UserAccountEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        UserAccountEditActivity userAccountEditActivity = activity;
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            InputMethodManager imm = (InputMethodManager) userAccountEditActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {

                imm.hideSoftInputFromWindow(userAccountEditActivity.lastNameEdit.getWindowToken(), 0);

            }
            String input = v.getText().toString();
            UserHolder userHolder = userAccountEditActivity.presenter;
            // getClass() throws NullPointerException here if the presenter is null, before any
            // thread is started.
            userHolder.getClass();

            new Thread(new TaskRunnable2(17, userHolder, input)).start();

            v.clearFocus();
            // Result code 101 is delivered to the launching activity when this one finishes.
            userAccountEditActivity.setResult(101);

            return true;
        }
        // Any other action id is also reported as handled, so the editor performs no default
        // action for it.
        return true;
    }

}
