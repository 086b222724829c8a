/*
 * Main-thread follow-ups for the device scan screen. Kind 0 stops scanning and replaces the
 * description with a check-internet message; any other kind shows the not-groupable state.
 */
package app.callbacks;

import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;

public final class ScanDeviceRunnable2 implements Runnable {
    /**
     * Must be a ScanDeviceActivity, since both branches cast it.
     */
    public final ScanDeviceContext screen;
    public final int kind;

    public ScanDeviceRunnable2(ScanDeviceContext screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ScanDeviceActivity activity = (ScanDeviceActivity) screen;
                activity.stopScanning();
                TextView description = activity.description;
                String message = activity.getString(R.string.check_internet_connection);
                description.setText(message);
                return;
            }
            default:
                ((ScanDeviceActivity) screen).showNotGroupable(); return;
        }
    }
}
