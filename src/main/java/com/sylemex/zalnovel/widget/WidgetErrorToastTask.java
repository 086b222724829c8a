/*
 * Runnable that shows a widget error toast chosen by mode. Mode 0 delegates to the large widget
 * provider's location-capacity toast. Every other mode builds a short toast directly from the
 * location-capacity-exceeded string.
 */
package com.sylemex.zalnovel.widget;

import android.content.Context;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;

public final class WidgetErrorToastTask implements Runnable {
    public final int mode;
    public final Context context;

    public WidgetErrorToastTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DeviceWidgetLargeProvider.showLocationCapacityExceededToast(context);
                break;
            default:
                int i = GarageDoorDevice.DEFAULT_CODE;
                Toast.makeText(context, context.getString(R.string.error_680_location_capacity_exceeded), Toast.LENGTH_SHORT).show();
        }
    }
}
