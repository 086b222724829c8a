/*
 * When its animation ends, sets the presenter's waitingSeconds to 1, refreshes the views, copies
 * the typed email into requestCodeEmail and moves focus to the accessCode field.
 */
package account;

import android.view.animation.Animation;

import com.sylemex.zalnovel.user.UserLoginActivity;

public final class LoginFieldAnimationListener implements Animation.AnimationListener {

    public final UserLoginActivity activity;

    public LoginFieldAnimationListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {

        UserLoginActivity userLoginActivity = activity;
        LoginFlow loginFlow = userLoginActivity.presenter;
        loginFlow.waitingSeconds = 1;
        loginFlow.activity.updateViewState();
        // Copies the text as it stands when the animation ends; later edits to emailInput are not
        // mirrored.
        userLoginActivity.requestCodeEmail.setText(userLoginActivity.emailInput.getText());
        userLoginActivity.accessCode.requestFocus();


    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

}
