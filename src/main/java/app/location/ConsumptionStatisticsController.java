/*
 * Holds the consumption statistics screen's broadcast receiver, which turns power readings into
 * text in the activity's value views. Each broadcast is rebuilt as a push notification, and only
 * one log type is handled. The device status code then selects which view is updated and how the
 * raw powerConsumption number is scaled before display.
 */
package app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.location.ZalnovelConsumptionStatisticsActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.PushNotification;

import app.device.Plug30Device;

public final class ConsumptionStatisticsController {
    /**
     * Not assigned anywhere in this class.
     */
    public Plug30Device viewModel;
    public final ZalnovelConsumptionStatisticsActivity activity;
    public final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            PushNotification event = new ConsumptionEvent(intent);
            // Only events whose log type ordinal is 37 go on; ordinals follow the enum's
            // declaration order, so reordering that enum changes which events pass.
            if (event.log.logType.ordinal() != 37) return;
            Device updatedDevice = event.device;
            // Statuses other than 72 to 75 match no case and change nothing.
            switch (updatedDevice.status) {
                case 72: // current reading
                    TextView currentView = (TextView) activity.findViewById(R.id.tvValueCurrent);
                    double currentVal = updatedDevice.powerConsumption;
                    // Current is divided by 1000: a raw 1500 shows as 1.5.
                    currentView.setText(String.valueOf(currentVal / 1000.0));
                    break;
                case 73: // voltage reading
                    TextView voltageView = (TextView) activity.findViewById(R.id.tvValueVoltage);
                    double voltageVal = updatedDevice.powerConsumption;
                    // Voltage is divided by 100: a raw 23012 shows as 230.12.
                    voltageView.setText(String.valueOf(voltageVal / 100.0));
                    break;
                case 74: // active power
                    TextView activeView = (TextView) activity.findViewById(R.id.tvValueActiveMean);
                    double activeVal = updatedDevice.powerConsumption;
                    activeView.setText(String.valueOf(activeVal));
                    break;
                case 75: // reactive power
                    TextView reactiveView = (TextView) activity.findViewById(R.id.tvValueReactiveMean);
                    double reactiveVal = updatedDevice.powerConsumption;
                    // Reactive power is shown as 65535 minus the raw value: a raw 65000 shows as
                    // 535.0.
                    reactiveView.setText(String.valueOf(65535.0 - reactiveVal));
                    break;
            }
        }
    };
    public final ContextHolder presenter;

    public ConsumptionStatisticsController(ZalnovelConsumptionStatisticsActivity activity) {
        this.activity = activity;
        // The presenter is created last, after activity is set, and receives both the activity and
        // this controller.
        this.presenter = new ContextHolder(activity, this);
    }
}
