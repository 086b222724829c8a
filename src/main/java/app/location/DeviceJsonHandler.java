/*
 * Turns the first element of a JSON array result into a device and makes it the controller's
 * current plug, then starts power tracking for it. The device uid is registered as a broadcast
 * action, so the controller's power receiver gets messages for that device. After that the plug is
 * set to consumption state 2. An empty array does nothing.
 */
package app.location;

import android.content.Context;
import android.content.IntentFilter;

import com.sylemex.zalnovel.location.ZalnovelConsumptionStatisticsActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;

import org.json.JSONArray;

import api.SqlTask;
import app.device.Plug30Device;
import broadcast.BroadcastHelper;

public final class DeviceJsonHandler extends SqlTask {

    public final ContextHolder manager;

    public DeviceJsonHandler(ContextHolder manager, Context context) {
        super(context);
        this.manager = manager;
    }

    @Override
    public final void onResult(JSONArray jSONArray) {
        if (jSONArray.length() > 0) {
            ConsumptionStatisticsController controller;
            Device parseJSON;
            try {
                controller = this.manager.manager;
                // Only index 0 is read, and any later elements are ignored. An unsupported device
                // type is logged and ends the call before the controller is changed.
                parseJSON = Device.parseJSON(jSONArray.optJSONObject(0));
                controller.getClass();
            } catch (DeviceTypeNotSupportedException e) {
                e.printStackTrace();
                return;
            }
            ZalnovelConsumptionStatisticsActivity activity = controller.activity;
            // The cast assumes the parsed device is a Plug30Device; any other type throws
            // ClassCastException here.
            controller.viewModel = (Plug30Device) parseJSON;
            BroadcastHelper.getInstance(activity).registerReceiver(controller.powerReceiver, new IntentFilter(controller.viewModel.uid));
            try {
                Plug30Device plug30Device = controller.viewModel;
                if (plug30Device != null) {
                    plug30Device.setConsumptionState(activity, 2);
                }
            } catch (FailureDeviceActionException e2) {
                e2.printStackTrace();
            }
        }
    }
}
