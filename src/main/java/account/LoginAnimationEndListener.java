/*
 * When the animation it is attached to ends, sets the presenter's waitingSeconds to 1 and makes
 * the activity refresh its views from that state; start and repeat events are ignored.
 */
package account;

import android.view.animation.Animation;

import com.sylemex.zalnovel.user.UserLoginActivity;

public final class LoginAnimationEndListener implements Animation.AnimationListener {

    public final UserLoginActivity activity;

    public LoginAnimationEndListener(UserLoginActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {

        LoginFlow loginFlow = activity.presenter;
        loginFlow.waitingSeconds = 1;
        loginFlow.activity.updateViewState();

    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {

    }

}
