/*
 * Turns user toggles of a settings switch into background work. Kind 0 starts
 * DeviceActionRunnable4 with code 1, and any other kind starts DeviceActionTask7, each on a new
 * thread with the activity's presenter and the new checked state.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final DeviceSettingsAdapter owner;
    public final int kind;

    public SwitchCheckListener(DeviceSettingsAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                // isPressed() filters out state set from code, which fires this listener without a
                // press, so that case starts no thread.
                if (buttonView.isPressed()) {
                    new Thread(new DeviceActionRunnable4(1, ((DeviceSettingsActivity)owner.host).presenter, isChecked)).start();
                }
                break;
            default:
                if (buttonView.isPressed()) {
                    new Thread(new DeviceActionTask7(((DeviceSettingsActivity)owner.host).presenter, isChecked, 1)).start();
                }
                break;
        }
    }
}
