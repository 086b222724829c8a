/*
 * An LruCache of bitmaps keyed by string, whose size budget is counted in kilobytes, so maxSize is
 * a KB figure.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    // Entries are measured in kilobytes
    @Override
    public int sizeOf(String key, Bitmap bitmap) {
        // Integer division rounds down, so a 3,000-byte bitmap counts as 2 KB.
        return bitmap.getByteCount() / 1024;
    }
}
