/*
 * Volley listener that, once an action request answers, waits for that action's completion
 * broadcast. The response's action_uid becomes the broadcast filter. A receiver chosen by
 * responseKind is registered on it, and a timer task is scheduled for three seconds later with
 * that same receiver, result array and expected status. When action_uid cannot be read, the shared
 * result array gets 999 and its waiters are notified.
 */
package app.device;

import android.content.Context;
import android.content.IntentFilter;

import com.sylemex.sentiolibrary.models.Device;

import broadcast.BroadcastHelper;
import com.android.volley.Response;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class SwitchActionResponseListener implements Response.Listener {
    /**
     * Selects both the device cast and the receiver: 0 means DoubleSwitcher, 1 means PlugDevice,
     * and any other value means SwitcherDevice.
     */
    private final int responseKind;
    private final Device device;
    /**
     * Slot 0 carries the outcome; every write to it here happens under the array's monitor and is
     * followed by notify.
     */
    private final int[] resultHolder;
    private final BroadcastHelper manager;
    private final Context context;
    private final int expectedStatus;

    SwitchActionResponseListener(Device device, int[] resultHolder, BroadcastHelper manager, Context context, int expectedStatus, int responseKind) {
        this.responseKind = responseKind;
        this.device = device;
        this.resultHolder = resultHolder;
        this.manager = manager;
        this.context = context;
        this.expectedStatus = expectedStatus;
    }

    /**
     * Handles every responseKind other than 0 and 1; the cast throws ClassCastException when the
     * device is not a SwitcherDevice.
     */
    private void awaitActionCompletionAlt(Object obj) {
        SwitcherDevice switcherDevice = (SwitcherDevice) this.device;
        int[] results = this.resultHolder;
        BroadcastHelper broadcastHelper = this.manager;
        Context appContext = this.context;
        JSONObject response = (JSONObject) obj;
        try {
            FinishedReceiver finishedReceiver = new FinishedReceiver(switcherDevice, results);
            broadcastHelper.registerReceiver(finishedReceiver, new IntentFilter(response.getString("action_uid")));
            // Each call creates a new Timer whose task fires 3000 ms later with the same receiver
            // and result array.
            new Timer().schedule(new SwitcherReceiverTimeoutTask(switcherDevice, broadcastHelper, finishedReceiver, appContext, results, expectedStatus), TimeUnit.SECONDS.toMillis(3));
        } catch (JSONException e) {
            // getString throws before registerReceiver runs, so no receiver is registered and only
            // the result array needs to be signalled.
            e.printStackTrace();
            synchronized (results) {
                results[0] = 999;
                results.notify();
            }
        }
    }
    /**
     * For responseKind 1; the device must be a PlugDevice.
     */
    private void awaitActionCompletion(Object obj) {
        // Throws ClassCastException when the device is not a PlugDevice, before any receiver is
        // registered.
        PlugDevice plugDevice = (PlugDevice) this.device;
        int[] results = this.resultHolder;
        BroadcastHelper broadcastHelper = this.manager;
        Context appContext = this.context;
        JSONObject response = (JSONObject) obj;
        try {
            WaitSignalReceiver waitSignalReceiver = new WaitSignalReceiver(results);
            broadcastHelper.registerReceiver(waitSignalReceiver, new IntentFilter(response.getString("action_uid")));
            new Timer().schedule(new ReceiverTimeoutTask(plugDevice, broadcastHelper, waitSignalReceiver, appContext, results, expectedStatus), TimeUnit.SECONDS.toMillis(3));
        } catch (JSONException e) {
            e.printStackTrace();
            synchronized (results) {
                results[0] = 999;
                results.notify();
            }
        }
    }

    public final void onResponse(Object obj) {
        // Case 0 is written out inline but follows the helpers' pattern, using a DoubleSwitcher,
        // an ActionWaitReceiver and a StatusPollTask.
        switch (this.responseKind) {
            case 0:
                DoubleSwitcher doubleSwitcher = (DoubleSwitcher) this.device;
                int[] results = this.resultHolder;
                BroadcastHelper broadcastHelper = this.manager;
                Context appContext = this.context;
                JSONObject response = (JSONObject) obj;
                try {
                    ActionWaitReceiver actionWaitReceiver = new ActionWaitReceiver(results);
                    broadcastHelper.registerReceiver(actionWaitReceiver, new IntentFilter(response.getString("action_uid")));
                    new Timer().schedule(new StatusPollTask(doubleSwitcher, broadcastHelper, actionWaitReceiver, appContext, results, expectedStatus), TimeUnit.SECONDS.toMillis(3));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    synchronized (results) {
                        results[0] = 999;
                        results.notify();
                        return;
                    }
                }
            case 1:
                awaitActionCompletion(obj);
                return;
            default:
                awaitActionCompletionAlt(obj);
                return;
        }
    }
}
