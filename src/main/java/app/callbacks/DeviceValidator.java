/*
 * Validates a device against the validate endpoint and waits synchronously for the answer. It
 * builds the endpoint address from the configured API address, queues a DevicePacketRequest whose
 * success and error listeners both write into a one-slot array, then waits on that array until one
 * of them fills it. The stored status and body are then parsed into a DeviceTreeNode.
 */
package app.callbacks;

import android.content.Context;
import android.util.Pair;

import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;

import app.callback.LinkResponseHandler;
import app.data.DeviceTreeNode;
import app.requests.DevicePacketRequest;
import app.requests.DeviceValidateErrorListener;
import database.MainApplication;

import org.json.JSONException;

public final class DeviceValidator {
    public final DeviceTreeNode validateDevice(BluetoothBaseActivity activityContext, String packetType, String validateCode) throws DeviceTypeNotSupportedException, DeviceManager.UnknownDeviceValidateErrorException, DeviceManager.DeviceAlreadyLinkedException, JSONException {
        com.sylemex.sentiolibrary.managers.DeviceManager App = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(activityContext);
        // The shared answer slot and lock; null means no answer has arrived yet.
        Pair[] bulkRequestsWrapper = new Pair[1];
        StringBuilder builder = new StringBuilder();
        String url = androidx.compose.ui.platform.StringHelpers.stringWithSuffix(App.appContext, R.string.api_url, builder, "/api/1.0/device/validate");
        // Stores the String answer (kind 3) with status 200 and wakes the waiting thread.
        LinkResponseHandler host = new LinkResponseHandler(bulkRequestsWrapper, 3);
        Context appContext = App.appContext;
        DeviceValidateErrorListener jsonObject1 = new DeviceValidateErrorListener(appContext, bulkRequestsWrapper);
        DevicePacketRequest Request = new DevicePacketRequest(App, url, host, jsonObject1, packetType, validateCode);
        MainApplication.instance.enqueue(Request);
        DeviceTreeNode result;
        // Blocks until the request listeners store the outcome and notify.
        synchronized (bulkRequestsWrapper) {
            // The loop re-checks the slot, so a wakeup before an answer is stored keeps waiting;
            // the calling thread stays blocked until then, so calling this on the main thread
            // would freeze the UI.
            try {
                while (bulkRequestsWrapper[0] == null) {
                    bulkRequestsWrapper.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stores status -1 with no body, which is then parsed like any other
                // answer.
                bulkRequestsWrapper[0] = new Pair<>(-1, null);
            }
            result = com.sylemex.sentiolibrary.managers.DeviceManager.parseDeviceWithKitResponse(bulkRequestsWrapper[0]);
        }
        return result;
    }
}
