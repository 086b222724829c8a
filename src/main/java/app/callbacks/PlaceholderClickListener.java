/*
 * Click listener tied to a VideoListAdapter; the kind 0 branch and every other kind run identical
 * steps, so kind does not change the outcome.
 */
package app.callbacks;

import android.view.View;

public final class PlaceholderClickListener implements View.OnClickListener {
    public final VideoListAdapter owner;
    public final int kind;

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        VideoListAdapter owner = this.owner;
        switch (kind) {
            case 0:
                owner.getClass();
                throw null;
            default:
                owner.getClass();
                throw null;
        }
    }

    public PlaceholderClickListener(VideoListAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
