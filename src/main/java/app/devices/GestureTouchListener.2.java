package app.devices;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Passes every event to the detector and always consumes it, so the view's own click and
 * long-click handling never runs.
 */
public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public GestureTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value is ignored.
        detector.onTouchEvent(event);
        return true;
    }
}
