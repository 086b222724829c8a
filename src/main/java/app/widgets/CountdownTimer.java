package app.widgets;

import android.graphics.PorterDuff;
import android.view.View;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.stream.ZalnovelTimer;

import compat.DeviceIcons;

/**
 * A timer which shows the seconds left and marks the last 30 seconds in red.
 */
public final class CountdownTimer extends ZalnovelTimer {

    public final VideoView2 owner;
    
    public CountdownTimer(VideoView2 videoView) {

        // Counts down 120.3 s in 1 s ticks; the extra 300 ms makes the first tick show 120 rather
        // than 119.
        super(120300L, 1000L);

        this.owner = videoView;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Integer division rounds down, so 29 999 ms shows as 29.
        int secondsIn = (int) (millisUntilFinished / 1000);

        // If less than 30 seconds are left then change the color to red to show the user it will end soon.
        if (secondsIn < 30.0) {

            owner.timerText.setTextColor(DeviceIcons.ColorLoader.load(owner.getContext(), R.color.red));
            owner.timerBar.getProgressDrawable().mutate().setColorFilter(DeviceIcons.ColorLoader.load(owner.getContext(), R.color.red), PorterDuff.Mode.MULTIPLY);
            this.owner.extendLayout.setVisibility(View.VISIBLE);
        }

        owner.timerText.setText(String.valueOf(secondsIn));
        owner.timerBar.setProgress(secondsIn);
    }

    @Override
    public void onFinish() {

        // Stops the timer, then resets the view, then stops the view's countdown timer and cancels the
        // decoder, skipping whichever of those is null.
        stop();
        owner.resetLayout();
        if (owner.countdownTimer != null) owner.countdownTimer.stop();
        if (owner.streamDecoder != null) owner.streamDecoder.cancel(true);
    }
}
