/*
 * Forwards a value chosen in a picker to the settings screen's stress test, boxed as an Integer.
 * Cancelling does nothing.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import device.ui.ValueListener;

public final class DeviceSettingsIntCallback implements ValueListener {

    public final DeviceSettingsAdapter host;

    public DeviceSettingsIntCallback(final DeviceSettingsAdapter host) {
        this.host = host;
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onValueSelected(final int i) {
        // The adapter's host must be a DeviceSettingsActivity, or this cast throws.
        final ConnectionTarget activity = this.host.host;
        ((DeviceSettingsActivity) activity).runStressTest(Integer.valueOf(i));
    }
}
