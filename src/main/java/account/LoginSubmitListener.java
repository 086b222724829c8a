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
        // Submits only when accessCodeState is 1, with the email and code read as typed.
        if (activity.presenter.accessCodeState != 1) return;
        UserLoginActivity.submitAccessCode(activity, activity.emailInput.getText().toString(), activity.accessCode.getText().toString());
    }
}
