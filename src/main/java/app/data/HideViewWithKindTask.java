/*
 * Runnable that holds an ImageView and an int kind and sets the view to GONE when run, so it has
 * to run on the view's UI thread.
 */
package app.data;

import android.widget.ImageView;

/**
 * Hides the view for every kind.
 */
public final class HideViewWithKindTask implements Runnable {
    public final int kind;
    public final ImageView view;

    public HideViewWithKindTask(ImageView view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final void run() {
        // Kind 0 and every other value take separate branches that have the same effect.
        switch (this.kind) {
            case 0:
                this.view.setVisibility(android.view.View.GONE);
                return;
            default:
                this.view.setVisibility(android.view.View.GONE);
                return;
        }
    }
}
