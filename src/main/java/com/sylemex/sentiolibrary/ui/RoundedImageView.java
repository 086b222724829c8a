/*
 * Draws the image clipped to the largest circle centred in the view, by clipping the canvas before
 * the image view draws itself.
 */
package com.sylemex.sentiolibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows its image cut to a circle (user avatars).
 */
public class RoundedImageView extends AppCompatImageView
{
    /**
     * The path is reused on every draw instead of being allocated each time.
     */
    private final Path clip = new Path();

    public RoundedImageView(Context context)
    {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int w = getWidth();
        int h = getHeight();
        this.clip.reset();
        // The radius is half the shorter side. For example, a 200 x 100 view gets radius 50
        // centred at (100, 50).
        this.clip.addCircle(w / 2.0F, h / 2.0F, Math.min(w, h) / 2.0F, Path.Direction.CW);
        // save and restore keep the clip from leaking into whatever is drawn on this canvas
        // afterwards.
        canvas.save();
        canvas.clipPath(this.clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
