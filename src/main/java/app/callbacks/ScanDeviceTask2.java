/*
 * Updates a ScanDeviceActivity according to kind: 0 shows the validating message and tints the
 * Bluetooth icon, 1 shows the wrong-category state, and any other kind shows the not-groupable
 * state.
 */
package app.callbacks;

import android.graphics.PorterDuff;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ScanDeviceActivity;

public final class ScanDeviceTask2 implements Runnable {
    public final int kind;
    public final ScanDeviceContext target;

    @Override
    public final void run() {
        int kind = this.kind;
        ScanDeviceContext target = this.target;
        switch (kind) {
            case 0:
                ScanDeviceActivity scane = (ScanDeviceActivity) target;
                scane.description.setText(scane.getString(R.string.validating_device));
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other views sharing the same drawable resource.
                scane.bluetoothIcon.getDrawable().mutate() .setColorFilter(scane.getColor(R.color.snack_bar), PorterDuff.Mode.SRC_ATOP);
                break;
            case 1:
                ((ScanDeviceActivity) target).showWrongCategory();
                break;
            default:
                ((ScanDeviceActivity) target).showNotGroupable();
                break;
        }
    }

    public ScanDeviceTask2(ScanDeviceContext target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
