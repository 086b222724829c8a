// Stand-in for Play services Vision's Detector: delivers to its listener what a caller feeds it.
package vision;

import android.util.SparseArray;

/**
 * A detector of things in camera frames (Play services Vision's Detector): its listener receives
 * the detections. No Vision decoder is on these machines; what a detector detects is what a caller
 * feeds it (see barcode.QrCodeDetector.feed).
 */
public abstract class ScanDetector<T> {
    public final Object lock = new Object();
    public ResultListener<T> listener;

    /** Detector.Processor: receives each set of detections. */
    public interface ResultListener<T> {
        void release();

        void receiveResults(Results<T> detections);
    }

    /** Detector.Detections: the detected items by id. */
    public static final class Results<T> {
        public final SparseArray<T> items;

        public Results(SparseArray<T> items) {
            this.items = items;
        }
    }

    /** Hands detections to the listener. */
    public final void deliver(SparseArray<T> items) {
        ResultListener<T> current;
        synchronized (lock) {
            current = listener;
        }
        if (current != null) {
            // Unlike Detector.Detections, these results carry only the items and no frame
            // metadata.
            current.receiveResults(new Results<>(items));
        }
    }

    /** Stops detecting: the listener is released. */
    public void release() {
        synchronized (lock) {
            if (listener != null) {
                listener.release();
                listener = null;
            }
        }
    }
}
