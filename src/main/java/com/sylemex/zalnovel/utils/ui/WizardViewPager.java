package com.sylemex.zalnovel.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The Class WizardViewPager.
 *
 * @see ViewPager
 */
public class WizardViewPager extends ViewPager {

    public enum Direction {
        /**
         * Can navigate in all directions.
         */
        ALL,

        /**
         * Can navigate only to the left.
         */
        LEFT,

        /**
         * Can navigate only to the right.
         */
        RIGHT,

        /**
         * Can navigate in nowhere direction.
         */
        NONE
    }

    /**
     * The direction.
     */
    public Direction direction = Direction.ALL;

    /**
     * The touch start x.
     */
    public float touchStartX;

    /**
     * Instantiates a new wizard view pager.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public WizardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Should handle touch.
     *
     * @param event the event
     * @return true, if successful
     */
    public final boolean shouldHandleTouch(MotionEvent event) {
        // ALL and NONE decide without looking at the event; only LEFT and RIGHT track the drag.
        if (direction == Direction.ALL) return true;
        if (direction == Direction.NONE) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The down position is stored so later move events can tell the drag direction.
            touchStartX = event.getX();
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float diffX = event.getX() - touchStartX;

            // A positive difference is a drag to the right; under RIGHT such moves are blocked,
            // and under LEFT negative ones are.
            if (diffX > 0 && direction == Direction.RIGHT) return false;

            if (diffX < 0 && direction == Direction.LEFT) return false;
        }

        return true;
    }

    /**
     * On intercept touch event.
     *
     * @param event the event
     * @return true, if successful
     * @see ViewPager#onInterceptTouchEvent(MotionEvent)
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Blocked moves are neither intercepted nor handled, so the pager does not scroll that
        // way.
        if (shouldHandleTouch(event)) return super.onInterceptTouchEvent(event);

        return false;
    }

    /**
     * On touch event.
     *
     * @param event the event
     * @return true, if successful
     * @see ViewPager#onTouchEvent(MotionEvent)
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (shouldHandleTouch(event)) return super.onTouchEvent(event);

        return false;
    }

    /**
     * Sets the direction.
     *
     * @param direction the new direction
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}
