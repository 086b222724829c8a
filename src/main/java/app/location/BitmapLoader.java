/*
 * Decodes an image file, scaled down by a power of two toward 1024 by 576, to save memory; the
 * DeviceListener it holds is not read by decodeSampled.
 */
package app.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class BitmapLoader {

    public final DeviceListener callback;

    public BitmapLoader(DeviceListener callback) {
        this.callback = callback;
    }

    public static Bitmap decodeSampled(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        // Example: a 4096x2304 image halves to 2048x1152. At size 1 both halves exceed the limits,
        // so the size becomes 2, and then 1152/2 is not above 576, so a 2048x1152 bitmap is
        // decoded.
        if (height > 576 || width > 1024) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Double the sample size while the halved image still exceeds 1024x576
            while (halfHeight / sampleSize > 576 && halfWidth / sampleSize > 1024) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
