package account;

import android.view.View;

import com.sylemex.zalnovel.user.UserLoginActivity;

public final class LoginSubmitListener implements View.OnClickListener {
    public final UserLoginActivity activity;

    public LoginSubmitListener(UserLoginActivity accessCodeActivity) {
        activity = accessCodeActivity;
    }

    @Override
    public final synchronized void onClick(View view) {
        // Submits only when the access-code state (retryCount) is 1, idle, with the email and code read as typed.
        if (activity.presenter.retryCount != 1) return;
        UserLoginActivity.submitAccessCode(activity, activity.emailInput.getText().toString(), activity.accessCode.getText().toString());
    }
}
