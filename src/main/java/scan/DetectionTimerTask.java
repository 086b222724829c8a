package scan;

import android.bluetooth.le.ScanResult;

import com.sylemex.sentiolibrary.bluetooth.BeaconManager;

import java.util.ArrayList;

/**
 * Detection mode 1: at the end of the detection window the strongest buffered scan result is
 * handled, the others are dropped, and the next result opens a new window.
 */
public final class DetectionTimerTask extends java.util.TimerTask {
    public final BeaconManager manager;

    public DetectionTimerTask(BeaconManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ScanResult strongest = null;
        // The buffer is locked so results added by the scanner during the pick are neither lost
        // nor handled twice.
        synchronized (manager.detectionBuffer) {
            ArrayList<ScanResult> buffer = manager.detectionBuffer;
            for (ScanResult result : buffer) {
                // Strictly greater, so on equal RSSI the earliest buffered result wins.
                if (strongest == null || result.getRssi() > strongest.getRssi()) {
                    strongest = result;
                }
            }
            buffer.clear();
            if (manager.detectionTimer != null) {
                manager.detectionTimer.cancel();
            }
            manager.detectionTimer = null;
        }
        if (strongest != null) {
            // Handled outside the lock, so detection work doesn't hold up buffering.
            manager.handleDetection(strongest);
        }
    }
}
