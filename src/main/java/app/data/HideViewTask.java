/*
 * Runnable that sets an ImageView to GONE when run; the kind given at construction picks a switch
 * branch, and both branches hide the view.
 */
package app.data;

import android.widget.ImageView;

public final class HideViewTask implements Runnable {
    public final int kind;
    public final ImageView view;

    public HideViewTask(ImageView view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final void run() {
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
