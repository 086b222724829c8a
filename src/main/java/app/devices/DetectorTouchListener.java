/*
 * Forwards every touch event on a view to the wrapped GestureDetector and always returns true, so
 * the view's own touch handling never sees the events.
 */
package app.devices;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class DetectorTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public DetectorTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
