/*
 * Receives lock button presses and passes them to the video view's lock listener, if one is set.
 * It also receives decoder format changes and ignores them.
 */
package app.widgets;

import android.media.MediaFormat;

import com.sylemex.zalnovel.utils.ui.ActionButton;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.stream.ZalnovelVideoDecoder;

/**
 * Listener for the lock action button and for format changes of the video.
 */
public final class FormatChangeListener implements ActionButton.ActionListener, ZalnovelVideoDecoder.OnFormatChangeListener {

    public final VideoView2 owner;

    public FormatChangeListener(VideoView2 videoView) {

        this.owner = videoView;
    }


    @Override
    public void onAction(ActionButton actionButton) {

        // No listener set means the press is dropped.
        if (this.owner.lockClickListener != null)
            this.owner.lockClickListener.onClick();
    }

    @Override
    public void onFormatChange(MediaFormat format) {
        // Do nothing.
    }
}
