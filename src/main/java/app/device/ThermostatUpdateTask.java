package app.device;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.Semaphore;

import api.ZalnovelApiTask;

/**
 * API task (op 318) that turns a plug's thermostat on or off: on success the device keeps the
 * new state, is cached and the screens are told the change is done (change 0); on any failure
 * they are told it failed (change 4). Either way the waiting caller is released; result[0] stays
 * 999 on failure.
 */
public final class ThermostatUpdateTask extends ZalnovelApiTask {
    public final Plug30Device device;
    public final LocalBroadcastManager broadcastManager;
    /**
     * One-element array the caller reads after the semaphore is released; only success writes it.
     */
    public final int[] result;
    public final Semaphore semaphore;
    public final Context targetContext;
    public final boolean enabled;

    public ThermostatUpdateTask(Plug30Device device, Context context, LocalBroadcastManager broadcastManager, int[] result,
                                Semaphore semaphore, Context targetContext, boolean enabled) {
        super(context);
        this.device = device;
        this.broadcastManager = broadcastManager;
        this.result = result;
        this.semaphore = semaphore;
        this.targetContext = targetContext;
        this.enabled = enabled;
    }

    @Override
    public final void cacheLocationResponse(String response) {
        device.thermostatEnabled = enabled;
        // A manual switch ends automatic mode; status mirrors the new state as 1 or 0.
        device.thermostatAutomatic = false;
        device.status = enabled ? 1 : 0;
        // Cached before the broadcast, so a screen that reloads on change 0 sees the new state.
        device.cache(targetContext);
        result[0] = 0;
        sendChange(0);
        // Each path releases exactly once, and last, so the waiting caller resumes after result
        // and cache are set.
        semaphore.release();
    }

    @Override
    public final void handleErrorResponse(String response) {
        // An error leaves the device's fields as they were.
        sendChange(4);
        semaphore.release();
    }

    @Override
    public final void onRequestFailed() {
        sendChange(4);
        semaphore.release();
    }

    private void sendChange(int change) {
        // The action text must match the receivers' filter exactly.
        Intent intent = new Intent("com.sylemex.zalnovel.ZalnovelDeviceInfoActivity.BROADCAST_CHANGE_VERIFIED");
        intent.putExtra("uid", device.uid);
        intent.putExtra("change", change);
        broadcastManager.sendBroadcast(intent);
    }
}
