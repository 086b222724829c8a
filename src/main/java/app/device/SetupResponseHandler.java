/*
 * Handles a Volley response by reading "action_uid" from the JSON and registering a receiver for
 * broadcasts with that action. It then schedules a timeout task for three seconds later, which
 * shares the same lock array as the waiting caller. Kind 0 takes the multi light path with its own
 * receiver and task types; every other kind takes the plug path. If the key is missing, the lock
 * is set to 999 and notified so the waiter does not block for its full wait.
 */
package app.device;

import android.content.Context;
import android.content.IntentFilter;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylemex.sentiolibrary.models.Device;
import broadcast.BroadcastHelper;
import com.android.volley.Response;

// Waits for the action result broadcast of a multi light or plug device request
public final class SetupResponseHandler implements Response.Listener {
    public final Device device;
    public final int[] lock;
    public final BroadcastHelper broadcastManager;
    public final Context context;
    /**
     * Not checked here, only passed unchanged to the timeout task.
     */
    public final int expectedStatus;
    public final int kind;

    public SetupResponseHandler(Device device, int[] lock, BroadcastHelper broadcastManager, Context context, int expectedStatus, int kind) {
        this.kind = kind;
        this.device = device;
        this.lock = lock;
        this.broadcastManager = broadcastManager;
        this.context = context;
        this.expectedStatus = expectedStatus;
    }

    private void scheduleAction(Object json) {
        // Both casts happen before the try block, so a device that is not a Plug30Device, or a
        // response that is not a JSONObject, throws ClassCastException to the caller instead of
        // setting 999.
        Plug30Device plugDevice = (Plug30Device) device;
        JSONObject response = (JSONObject) json;

        // Send command result
        try {
            // Register to action broadcast
            ResultWaitReceiver receiver = new ResultWaitReceiver(lock);
            broadcastManager.registerReceiver(receiver, new IntentFilter(response.getString("action_uid")));
            // Lock wait with timeout
            Timer t = new Timer();
            Plug30ReceiverTimeoutTask mtt = new Plug30ReceiverTimeoutTask(plugDevice, broadcastManager, receiver, context, lock, expectedStatus);
            // Each response creates its own Timer, and the task runs once on that timer's thread
            // after 3000 ms.
            t.schedule(mtt, TimeUnit.SECONDS.toMillis(3));
        } catch (JSONException e) {
            e.printStackTrace();
            synchronized(lock) {
                // 999 is the failure value, and notify wakes one thread waiting on the lock.
                lock[0] = 999;
                lock.notify();
            }
        }
    }

    @Override
    public final void onResponse(Object json) {
        // Kind 0 is the multi light path; any other kind, for example 1, goes to the plug path.
        switch (kind) {
            case 0:
                // Send command result
                try {
                    // This cast sits inside the try, but ClassCastException is not a
                    // JSONException, so it still propagates.
                    MultiLightDevice lightDevice = (MultiLightDevice) device;
                    JSONObject response = (JSONObject) json;
                    // Register to action broadcast
                    TimeoutReceiver receiver = new TimeoutReceiver(lock);
                    broadcastManager.registerReceiver(receiver, new IntentFilter(response.getString("action_uid")));
                    // Waiting for load task
                    Timer t = new Timer();
                    LoadTimeoutTimerTask mtt = new LoadTimeoutTimerTask(lightDevice, broadcastManager, receiver, context, lock, expectedStatus);
                    t.schedule(mtt, TimeUnit.SECONDS.toMillis(3));
                } catch (JSONException e) {
                    e.printStackTrace();
                    synchronized(lock) {
                        lock[0] = 999;
                        lock.notify();
                    }
                }
                return;
            default:
                scheduleAction(json);
        }
        return;
    }
}
