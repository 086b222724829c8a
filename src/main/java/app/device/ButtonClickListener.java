/*
 * Click handler for a device card button: it hides the pressed button, shows the card's loading
 * view and starts a new thread running DeviceTaskRunnable3 with the device, view, holder and a
 * task code.
 */
package app.device;

import android.content.Context;
import android.view.View;

import app.callbacks.DeviceTaskRunnable3;
import com.sylemex.sentiolibrary.models.devices.EasyParkingBarriersDevice;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import device.ui.DeviceCardViewHolder;

/**
 * Button click listener that runs a device task for garage door and easy
 * parking barriers devices
 *
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final GarageDoorDevice device;
    public final DeviceCardViewHolder holder;
    public final Context context;

    public ButtonClickListener(GarageDoorDevice device, DeviceCardViewHolder holder, Context context, int mode) {
        this.mode = mode;
        this.device = device;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onClick(final View v) {

        // Mode 0 runs the task with code 2 on the device as given; any other mode casts the device
        // to EasyParkingBarriersDevice and uses code 3, so another device type there throws
        // ClassCastException.
        switch (mode) {
            case 0: {
                // A view set to GONE takes no clicks, so a second tap cannot start another task.
                v.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                new Thread(new DeviceTaskRunnable3(device, context, v, holder, 2)).start();
            }
            break;
            default: {
                EasyParkingBarriersDevice device = (EasyParkingBarriersDevice) this.device;
                v.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                new Thread(new DeviceTaskRunnable3(device, context, v, holder, 3)).start();
            }
        }
    }
}
