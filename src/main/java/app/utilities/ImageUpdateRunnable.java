/*
 * Sets a bitmap on an ImageView when run and makes the view visible; type chooses between a plain
 * set and a forced refresh.
 */
package app.utilities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public final class ImageUpdateRunnable implements Runnable {
    public final ImageView view;
    public final Bitmap bitmap;
    public final int type;

    public ImageUpdateRunnable(ImageView view, Bitmap bitmap, int type) {
        this.type = type;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Type 0 only sets the bitmap. Any other type clears it first, then sets it and requests a
        // redraw and a new layout, so a bitmap of a different size is measured again.
        switch (type) {
            case 0:
                view.setImageBitmap(bitmap);
                view.setVisibility(View.VISIBLE);
                return;
            default:
                view.setImageBitmap(null);
                view.setImageBitmap(bitmap);
                view.invalidate();
                view.requestLayout();
                view.setVisibility(View.VISIBLE);
        }
    }
}
