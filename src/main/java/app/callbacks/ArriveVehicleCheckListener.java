/*
 * Turns a check change in the arrive-vehicle radio group into a pair of access modes. It hands
 * that pair, with the settings activity's presenter, to an ActionTask on a new thread. The
 * presenter is reached through the owning DeviceSettingsAdapter's host, which is cast to
 * DeviceSettingsActivity.
 */
package app.callbacks;

import android.widget.RadioGroup;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.models.Device;

import app.callback.ActionTask;

public final class ArriveVehicleCheckListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Adapter whose host is cast to DeviceSettingsActivity on each user change; a host of any
     * other type makes that cast throw ClassCastException.
     */
    public final DeviceSettingsAdapter owner;

    public ArriveVehicleCheckListener(DeviceSettingsAdapter deviceSettingsAdapter) {
        this.owner = deviceSettingsAdapter;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The listener acts only when some child is currently pressed, meaning the change came
        // from a touch. A check set from code leaves no child pressed and starts no task.
        boolean pressed = false;
        for (int childIndex = 0; childIndex < radioGroup.getChildCount(); childIndex++) {
            if (radioGroup.getChildAt(childIndex).isPressed()) {
                pressed = true;
                break;
            }
        }
        if (pressed) {
            Device.AccessMode accessType = Device.AccessMode.NONE;
            Device.AccessMode accessType2;
            // Mapping, given as (second, third) ActionTask argument: None gives (NONE, NONE), Ask
            // gives (ASK, ASK), Open gives (OPEN, ASK) and Always open gives (OPEN, OPEN). Any
            // other id falls through to (NONE, NONE).
            if (checkedId != R.id.btnArriveVehicleNone) {
                accessType2 = Device.AccessMode.ASK;
                if (checkedId == R.id.btnArriveVehicleAsk) {
                    accessType = accessType2;
                } else {
                    Device.AccessMode openMode = Device.AccessMode.OPEN;
                    if (checkedId == R.id.btnArriveVehicleOpen) {
                        accessType = accessType2;
                        accessType2 = openMode;
                    } else {
                        if (checkedId == R.id.btnAlwaysOpenArrive) {
                            accessType = openMode;
                        }
                        accessType2 = accessType;
                    }
                }
            } else {
                accessType2 = accessType;
            }
            DevicePresenter devicePresenter = ((DeviceSettingsActivity)this.owner.host).presenter;
            new Thread(new ActionTask(devicePresenter, accessType2, accessType, 1)).start();
        }
    }
}
