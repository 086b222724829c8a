package com.sylemex.zalnovel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * Drawing helpers shared by the device widgets. A RemoteViews TextView cannot take a font from the
 * app's assets, so the widget texts are drawn into bitmaps.
 */
public final class DeviceWidgetCommon {

    private DeviceWidgetCommon() {
    }

    /**
     * Draws text in color with the font at fontAsset (falls back to the default font when the
     * asset cannot be read), sizeSp scaled to the screen; the bitmap is as large as the text.
     */
    public static Bitmap getFontBitmap(Context context, String text, int color, float sizeSp, String fontAsset) {
        // Null text draws an empty bitmap one pixel wide.
        if (text == null) {
            text = "";
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        Typeface typeface;
        try {
            // createFromAsset throws a RuntimeException when the asset is missing or not a font.
            typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics()));

        // ascent is negative, so -ascent is the distance from the top to the baseline. Example:
        // ascent -30 and descent 8 give baseline 30 and height 38. Width and height are at least 1
        // because createBitmap rejects zero sizes.
        float baseline = -paint.ascent();
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f));
        int height = Math.max(1, (int) (baseline + paint.descent() + 0.5f));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, baseline, paint);
        return bitmap;
    }
}
