/*
 * Handles the network reply to a double-plug action by listening for that action's result
 * broadcast. The reply's action_uid names the broadcast action that a SignalReceiver listens on;
 * the receiver shares the caller's result array. An UnregisterTask holding the same objects is
 * scheduled three seconds later. A reply without a usable action_uid instead writes 999 into the
 * result and wakes the waiting thread.
 */
package app.device;

import android.content.Context;
import android.content.IntentFilter;

import broadcast.BroadcastHelper;
import com.android.volley.Response;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoublePlugActionResponseListener implements Response.Listener {

    public final DoublePlugDevice owner;
    public final int[] result;
    public final BroadcastHelper broadcastManager;
    public final Context context;

    public final int pairingStep;

    public DoublePlugActionResponseListener(DoublePlugDevice owner, int[] result,
                                   BroadcastHelper manager, Context context, int pairingStep) {
        this.owner = owner;
        this.result = result;
        this.broadcastManager = manager;
        this.context = context;
        this.pairingStep = pairingStep;
    }

    @Override
    public void onResponse(Object response) {
        try {
            // The reply must be a JSONObject; a missing action_uid throws JSONException and takes
            // the catch path.
            JSONObject content = (JSONObject) response;
            SignalReceiver receiver = new SignalReceiver(result);
            broadcastManager.registerReceiver(receiver,
                    new IntentFilter(content.getString("action_uid")));
            new Timer().schedule(new UnregisterTask(owner, broadcastManager,
                            receiver, context, result, pairingStep),
                    TimeUnit.SECONDS.toMillis(3));
        } catch (JSONException e) {
            e.printStackTrace();

            // The array's monitor must be held to call notify on it, which wakes a thread waiting
            // on the same array.
            synchronized (result) {
                result[0] = 999;
                result.notify();
            }
        }
    }
}
