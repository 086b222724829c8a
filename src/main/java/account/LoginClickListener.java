package account;

import android.view.View;

import com.sylemex.zalnovel.user.UserLoginActivity;

/**
 * Handles clicks on the request code button
 */
public final class LoginClickListener implements View.OnClickListener {
    public final UserLoginActivity activity;

    public LoginClickListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final synchronized void onClick(View view) {
        // A click only requests a code when the request-code state (waitingSeconds) is 1, idle.
        if (activity.presenter.waitingSeconds != 1) return;
        activity.requestCode(view);
    }
}
