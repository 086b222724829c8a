/*
 * Runs one scan-screen update chosen by mode: mode 0 stops scanning and shows the
 * Bluetooth-disabled text, while mode 1 and every other value show the not-groupable state.
 */
package app.callbacks;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;

public final class ScanDeviceTask implements Runnable {
    public final int mode;
    /**
     * Every branch casts this to ScanDeviceActivity.
     */
    public final ScanDeviceContext host;

    public ScanDeviceTask(ScanDeviceContext scan_deviceActivity, int i) {
        this.mode = i;
        this.host = scan_deviceActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ScanDeviceActivity scan_deviceActivity = (ScanDeviceActivity) host;
                scan_deviceActivity.stopScanning();
                scan_deviceActivity.description.setText(scan_deviceActivity.getResources().getString( R.string.bluetooth_disabled));
                return;
            case 1:
                ((ScanDeviceActivity) host).showNotGroupable();
                return;
            default:
                ((ScanDeviceActivity) host).showNotGroupable();
                return;
        }
    }
}
