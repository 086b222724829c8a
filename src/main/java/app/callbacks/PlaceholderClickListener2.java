package app.callbacks;

import android.view.View;

/**
 * Click listener built around a VideoListAdapter reference; its click handler does no work on the
 * view or the adapter and ends by throwing.
 */
public final class PlaceholderClickListener2 implements View.OnClickListener {
    public final VideoListAdapter owner;

    public PlaceholderClickListener2(VideoListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Always fails with a NullPointerException
        throw null;
    }
}
