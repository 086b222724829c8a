/*
 * Performs one of three ScanDeviceActivity updates, chosen by kind. The field is typed
 * ScanDeviceContext, but every branch casts it to ScanDeviceActivity, so any other implementation
 * throws ClassCastException. Kind 0 stops scanning and shows the not-found text, kind 1 shows the
 * not-groupable state, and any other kind shows the wrong-category error.
 */
package app.callbacks;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;

public final class ScanDeviceRunnable implements Runnable {
    public final int kind;
    public final ScanDeviceContext target;
    /**
     * The arguments come as target then kind, the reverse of the two listener classes above.
     */
    public ScanDeviceRunnable(ScanDeviceContext target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void run() {
        final int kind = this.kind;
        final ScanDeviceContext target = this.target;
        switch (kind) {
            case 0: {
                final ScanDeviceActivity activity = (ScanDeviceActivity) target;
                activity.stopScanning();
                activity.description.setText(activity.getResources().getString(R.string.bluetooth_device_not_found));
            } return;
            case 1: {
                final ScanDeviceActivity activity = (ScanDeviceActivity) target;
                activity.showNotGroupable();
            } return;
            default: {
                final ScanDeviceActivity activity = (ScanDeviceActivity) target;
                activity.showWrongCategoryError();
            } return;
        }
    }
}
