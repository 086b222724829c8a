/*
 * Answers two kinds of click, with owner and data cast to whatever the caller paired with each
 * callback. The no-argument click reloads the room device on the device info activity and later
 * posts a follow-up task for the row holder. A device card button marks which of the device's
 * buttons was used in the shared per-device state map. It then starts the location screen
 * presenter's action for that button on a new thread.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import app.location.ActionTask;
import app.location.DeviceStateMap;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.extra.ZalnovelBluetoothTestActivity;
import com.sylemex.zalnovel.location.LocationKitDevicesActivity;
import com.sylemex.zalnovel.utils.ui.ActionButton;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.zalnovel.utils.ui.VideoView2;
import com.sylemex.sentiolibrary.models.Device;

import java.util.HashMap;

public final class ButtonClickHandler implements VideoView2.AccessDoorActionClickListener, ZalnovelBluetoothTestActivity.TestCallback, DeviceCardView.OnActionButtonClickListener {
    public final Object owner;
    public final Object data;

    public ButtonClickHandler(Object owner, Object data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick() {
        DeviceDetailAdapter adapter = (DeviceDetailAdapter) this.owner;
        DeviceDetailAdapter.DeviceControlsHolder holder = (DeviceDetailAdapter.DeviceControlsHolder) this.data;
        ((DeviceInfoActivity) adapter.host).loadRoomDevice();
        // Posting through the main looper runs the task on the main thread whatever thread this
        // click arrived on, 1000 ms after the reload was requested.
        new Handler(Looper.getMainLooper()).postDelayed(new app.tasks3.InvitationsLoadTask(2, holder), 1000);
    }

    @Override
    public final void onActionButtonClick(ActionButton button) {
        DeviceStateMap state = (DeviceStateMap) this.owner;
        com.sylemex.sentiolibrary.models.Device outerDevice = (Device) this.data;

        HashMap<String, DeviceStateMap.DeviceRowState> states = state.deviceStates;
        DeviceStateMap.DeviceRowState flags = states.get(outerDevice.uid);
        // A device with no entry in the map gets no flag, but its action below still starts.
        if (flags != null) {
            // The button's tag must be an ActionButtonId; ordinals 0 to 2 set the matching flag,
            // and any other ordinal leaves all three flags unchanged.
            switch (((DeviceCardView.ActionButtonId) button.getTag()).ordinal()) {
                case 0:
                    flags.firstButtonReady = true;
                    break;

                case 1:
                    flags.secondButtonReady = true;
                    break;

                case 2:
                    flags.thirdButtonReady = true;
                    break;
            }

            // flags is the object already stored under that uid, so this put stores the same
            // reference again.
            states.put(outerDevice.uid, flags);
        }

        DeviceCardView.ActionButtonId button_ = (DeviceCardView.ActionButtonId) button.getTag();
        ActionTask task = ((LocationKitDevicesActivity) state.activity).presenter;
        new Thread(new BackgroundTaskRunnable(task, outerDevice, button_, 1)).start();
    }
}
