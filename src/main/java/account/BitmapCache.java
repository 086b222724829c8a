/*
 * LRU cache of bitmaps sized in kilobytes, so maxSize is a budget in KB.
 */
package account;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        // Integer division truncates: a 4,096,000-byte bitmap counts as 4000, and one under 1024
        // bytes counts as 0.
        return ((Bitmap) value).getByteCount() / 1024;
    }
}
