/*
 * Default ErrorHandler, registered by RequestQueue under DEFAULT_ERROR_HANDLER, that cleans up
 * local data after a queued API request fails. onRetry starts a new thread running
 * DeviceDeleteTask for error code 203 or TriggerDeleteTask for 206, and ignores every other code.
 * onOffline acts on requests whose params carry a status. When location permission is granted and
 * the device does not allow offline actions, it removes the device's Bluetooth key.
 */
package api;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;
import com.sylemex.sentiolibrary.models.Trigger;

import app.data.ApiRequest;

import org.json.JSONObject;

public final class DefaultErrorHandler extends ErrorHandler {

    public DefaultErrorHandler(Context context) {
        super(context);
    }

    @Override
    public final void onRetry(ApiRequest request, int errorCode) {
        Throwable error = null;
        if (errorCode != 203) {
            if (errorCode != 206) {
                return;
            }

            try {
                new Thread(new TriggerDeleteTask(this, request)).start();
            } catch (Exception e) {
                error = e;
            }
        } else {
            try {
                new Thread(new DeviceDeleteTask(this, request)).start();
            } catch (Exception e) {
                error = e;
            }
        }
        if (error != null) {
            error.printStackTrace();
        }
    }

    @Override
    public final void onOffline(ApiRequest request) {
        Context context = this.context;

        try {
            JSONObject params = request.params;
            if (params != null && params.has("status")) {
                // The device uid comes from the trigger's action when the params name a
                // trigger_uid, and otherwise from uid. Any exception during this lookup is caught
                // below and only printed.
                boolean permissionForDevice = LocationPermissions.of(Location.getPermissionTypeLocation(context)).granted;
                if (permissionForDevice) {
                    Device device = Device.getDevice(context, params.has("trigger_uid") ?
                            Trigger.getTriggerByUid(context, request.params.getString("trigger_uid")).action.deviceUid : request.params.getString("uid"));
                    if (!device.alwaysAllowOfflineAction) {
                        device.removeBluetoothKey(context);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
