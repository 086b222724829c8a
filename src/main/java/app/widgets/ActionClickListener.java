package app.widgets;

import android.view.View;

import app.callbacks.VideoViewCallback;

import com.sylemex.zalnovel.utils.ui.VideoView2;

/**
 * OnClickListener for the video view which runs the action given by number.
 */
public final class ActionClickListener implements View.OnClickListener {

    // 0 does nothing, any other value switches the video view to full screen.
    public final int action;
    public final VideoView2 owner;

    public ActionClickListener(VideoView2 videoView, int action) {

        this.action = action;
        owner = videoView;
    }

    @Override
    public void onClick(View view) {

        switch (action) {

            case 0:
                // Nothing to do.
                break;

            default:
                // Without a play listener the click does nothing. The stored listener must be a
                // VideoViewCallback or the cast throws.
                if (owner.playClickListener != null)
                    ((VideoViewCallback) owner.playClickListener).setFullScreen(true);
                break;
        }
    }
}
