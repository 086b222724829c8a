// Stand-in for Play services Vision's BarcodeDetector: no barcode decoder is on these machines;
// it delivers the codes a caller feeds it.
package barcode;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import vision.ScanDetector;

/**
 * The barcode detector (Play services Vision's BarcodeDetector). No barcode decoder is on these
 * machines: the detector reads what a caller feeds it (feed / feedText), delivering it to the
 * listeners of every detector that is alive, as a camera frame with that code would.
 */
public final class QrCodeDetector extends ScanDetector<ScannedCode> {
    private static final List<QrCodeDetector> live = new ArrayList<>();

    /** The native recognizer handle and its options (formats), kept as given. */
    public final Object recognizer;

    public QrCodeDetector(Object recognizer) {
        this.recognizer = recognizer;
        synchronized (live) {
            live.add(this);
        }
    }

    @Override
    public void release() {
        super.release();
        synchronized (live) {
            live.remove(this);
        }
    }

    /** Feeds one read code to every live detector; returns how many received it. */
    public static int feed(ScannedCode code) {
        List<QrCodeDetector> targets;
        synchronized (live) {
            targets = new ArrayList<>(live);
        }
        // Every live detector gets it, formats ignored; Vision's BarcodeDetector reports only the
        // formats it was built for.
        for (QrCodeDetector detector : targets) {
            SparseArray<ScannedCode> items = new SparseArray<>();
            items.put(0, code);
            detector.deliver(items);
        }
        return targets.size();
    }

    /** Feeds the text of a code (a "WIFI:" text becomes a Wi-Fi code). */
    public static int feedText(String value) {
        return feed(ScannedCode.parse(value));
    }
}
