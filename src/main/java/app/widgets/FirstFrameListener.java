package app.widgets;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ui.ActionButton;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.stream.ZalnovelVideoDecoder;

import app.utilities.UiTaskRunnable;

/**
 * Listener for the light action button and for the first decoded frame of the video.
 */
public final class FirstFrameListener implements ActionButton.ActionListener, ZalnovelVideoDecoder.OnDecodeFirstFrameListener {

    /**
     * Forwards light button presses and the first decoded video frame to the video view.
     */
    public final VideoView2 owner;
    
    public FirstFrameListener(VideoView2 videoView) {
        
        this.owner = videoView;
    }

    @Override
    public void onAction(ActionButton actionButton) {

        if (this.owner.lightClickListener != null)
            this.owner.lightClickListener.onClick();
    }

    @Override
    public void onDecodeFirstFrame() {

        // Continue on the main thread.
        new Handler(Looper.getMainLooper()).post(new UiTaskRunnable(1, this.owner));
    }
}
