/*
 * Turns the keyboard's Done action on the login screen into a click on its access button.
 */
package account;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sylemex.zalnovel.user.UserLoginActivity;

public final class EditorActionForwarder implements TextView.OnEditorActionListener {
    public final UserLoginActivity activity;

    public EditorActionForwarder(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final synchronized boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Other actions return false so the TextView's default handling still runs, while Done
        // returns true to consume the event.
        if (i != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        activity.accessButton.performClick();
        return true;
    }
}
