/*
 * Runnable started on its own thread by DefaultErrorHandler.onRetry for error code 203. It removes
 * the device named by the request's uid parameter from the cache.
 */
package api;

import com.sylemex.sentiolibrary.models.Device;

import app.data.ApiRequest;

import org.json.JSONObject;

public final class DeviceDeleteTask implements Runnable {
    public final DefaultErrorHandler handler;
    public final ApiRequest request;

    public DeviceDeleteTask(DefaultErrorHandler handler, ApiRequest request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public final void run() {
        DefaultErrorHandler handler = this.handler;
        try {
            // Null params or a missing uid throws inside the try, so the task only prints the
            // trace and deletes nothing.
            JSONObject data = this.request.params;
            String uid = data.getString("uid");
            if (uid == null) {
                return;
            }

            Device device = Device.getDevice(handler.context, uid);
            if (device == null) {
                return;
            }

            device.deleteFromCache(handler.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
