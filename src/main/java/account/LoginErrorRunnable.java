/*
 * Shows the invalid-code message on the login screen after resetting the flow's retryCount to 1
 * and refreshing the views. Action 0 stops there, while any other action also hides the pre-login
 * menu.
 */
package account;

import android.app.AlertDialog;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.user.UserLoginActivity;

public final class LoginErrorRunnable implements Runnable {

    public final LoginFlow owner;
    public final int action;

    public LoginErrorRunnable(LoginFlow loginFlow, int action) {

        this.action = action;
        owner = loginFlow;

    }

    /**
     * Updates views and shows a dialog, so it must run on the main thread, for example through a
     * Handler or runOnUiThread.
     */
    public void run() {

        LoginFlow loginFlow = owner;
        switch (action) {

            case 0: {

                loginFlow.retryCount = 1;
                UserLoginActivity activity = loginFlow.activity;
                activity.updateViewState();
                // A null listener on the OK button just closes the dialog when tapped.
                new AlertDialog.Builder(activity).setMessage(R.string.login_error_invalid_code).setPositiveButton(R.string.global_ok, null).show();

                return;
            }
            default:{

                loginFlow.retryCount = 1;
                UserLoginActivity activity = loginFlow.activity;
                activity.updateViewState();
                new AlertDialog.Builder(activity).setMessage(R.string.login_error_invalid_code).setPositiveButton(R.string.global_ok, null).show();

                owner.activity.hidePreLoginMenu();
            }
        }
    }
}
