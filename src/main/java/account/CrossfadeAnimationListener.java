/*
 * Chains a cross-fade. Set as the listener of the animation that hides outView, it makes outView
 * GONE when that animation ends, then fades inView in from transparent to opaque. The optional
 * wrapped listener hears the start of the first animation and the end of the fade-in, so to it the
 * two look like one animation.
 */
package account;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class CrossfadeAnimationListener implements Animation.AnimationListener {

    public final Animation.AnimationListener listener;
    public final View outView, inView;
    public final long duration;

    public CrossfadeAnimationListener(Animation.AnimationListener animationListener, ViewGroup viewGroup, long duration, ViewGroup viewGroup2) {

        listener = animationListener;
        outView = viewGroup;
        this.duration = duration;
        inView = viewGroup2;

    }

    public void onAnimationEnd(Animation animation) {

        outView.setVisibility(View.GONE);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // The fade-in takes half the given duration, e.g. 600 ms gives 300 ms; fill-after keeps
        // inView fully opaque once it ends.
        alphaAnimation.setDuration(duration / 2);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                if (listener != null)
                    listener.onAnimationEnd(animation);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
        // inView must be visible before startAnimation, or the fade-in would not be drawn.
        inView.setVisibility(View.VISIBLE);
        inView.startAnimation(alphaAnimation);

    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {

        if (listener != null)
            listener.onAnimationStart(animation);

    }

}
