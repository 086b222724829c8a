/*
 * Maps the Done action on the login screen's input to a click on the request-code button, so
 * pressing Done behaves like tapping it.
 */
package account;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sylemex.zalnovel.user.UserLoginActivity;

/**
 * Listens to the editor input
 */
public final class LoginEditorListener implements TextView.OnEditorActionListener {
    public final UserLoginActivity activity;

    public LoginEditorListener(UserLoginActivity userLoginActivity) {
        this.activity = userLoginActivity;
    }

    @Override
    public final synchronized boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        // Non-Done actions return false and fall through to default handling, while Done is
        // consumed.
        if (action != EditorInfo.IME_ACTION_DONE) return false;
        activity.requestCodeButton.performClick();
        return true;
    }
}
