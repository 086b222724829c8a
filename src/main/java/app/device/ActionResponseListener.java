/*
 * Volley success callback for a device action request: it reads action_uid from the JSON response
 * and registers a NotifyReceiver for broadcasts whose action is that uid. The receiver shares the
 * caller's one-slot result array. On a new Timer, a task holding the same device, helper,
 * receiver, context and result is scheduled to run three seconds later.
 */
package app.device;

import android.content.Context;
import android.content.IntentFilter;

import broadcast.BroadcastHelper;
import com.sylemex.sentiolibrary.models.devices.GarageDoorDevice;
import com.android.volley.Response;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionResponseListener implements Response.Listener {
    public final GarageDoorDevice device;
    public final int[] result;
    public final BroadcastHelper registry;
    public final Context context;

    public ActionResponseListener(GarageDoorDevice device, int[] result, BroadcastHelper broadcastHelper, Context context) {
        this.device = device;
        this.result = result;
        this.registry = broadcastHelper;
        this.context = context;
    }

    @Override
    public final void onResponse(Object obj) {
        BroadcastHelper broadcastHelper = this.registry;
        JSONObject response = (JSONObject) obj;
        Timer timer = new Timer();
        NotifyReceiver notifyReceiver = new NotifyReceiver(result);
        try {
            broadcastHelper.register(notifyReceiver, new IntentFilter(response.getString("action_uid")));
            timer.schedule(new UnregisterReceiverTask(device, broadcastHelper, notifyReceiver, context, result), TimeUnit.SECONDS.toMillis(3));
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing action_uid writes 999, the failure value the waiting caller checks, and
            // wakes that caller.
            synchronized (result) {
                result[0] = 999;
                result.notify();
            }
        }
    }
}
