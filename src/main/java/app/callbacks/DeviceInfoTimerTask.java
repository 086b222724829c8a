/*
 * Works as a TimerTask: it first unregisters the broadcast receiver, then asks the presenter's
 * device to load its info and records the outcome in the first slot of a shared Pair array. A
 * connected network gives (0, device). Missing network parameters, a disconnected network, an
 * exception or an error each give (-1, null). Each outcome is written while holding the array's
 * monitor and is followed by notify, so a thread waiting on that same array wakes up to read it.
 */
package app.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Pair;

import api.ResultHandler;
import broadcast.BroadcastHelper;
import com.sylemex.sentiolibrary.models.Device;

import java.util.TimerTask;

public final class DeviceInfoTimerTask extends TimerTask {
    public final BroadcastReceiver receiver;
    public final BrainConnectionPresenter holder;
    public final BroadcastHelper registry;
    public final Pair[] results;

    public DeviceInfoTimerTask(BrainConnectionPresenter holder, BroadcastHelper registry, TimeoutReceiver receiver, Pair[] results) {
        this.holder = holder;
        this.registry = registry;
        this.receiver = receiver;
        this.results = results;
    }

    @Override
    public final void run() {
        // The receiver is dropped before the query starts, so from now on it handles no
        // broadcasts, whatever the query returns.
        this.registry.unregisterReceiver(this.receiver);
        BrainConnectionPresenter holder = this.holder;
        Context context = (Context) holder.activity;
        // holder.device must not be null here, since loadDeviceInfo is called on it.
        holder.device.loadDeviceInfo(context, new ResultHandler() {
            @Override
            public final void onSuccess(Object result) {
                Device.NetworkParameters networkParameters = ((Device) result).networkParameters;
                if (networkParameters != null && networkParameters.connected) {
                    synchronized (DeviceInfoTimerTask.this.results) {
                        // Stores holder.device, not the result object passed to onSuccess.
                        DeviceInfoTimerTask.this.results[0] = new Pair<>(0, DeviceInfoTimerTask.this.holder.device);
                        DeviceInfoTimerTask.this.results.notify();
                    }
                } else {
                    synchronized (DeviceInfoTimerTask.this.results) {
                        DeviceInfoTimerTask.this.results[0] = new Pair<>(-1, null);
                        DeviceInfoTimerTask.this.results.notify();
                    }
                }
            }

            @Override
            public final void onException(Object error) {
                synchronized (DeviceInfoTimerTask.this.results) {
                    DeviceInfoTimerTask.this.results[0] = new Pair<>(-1, null);
                    DeviceInfoTimerTask.this.results.notify();
                }
            }

            @Override
            public final void onError(int code, String errorMessage) {
                synchronized (DeviceInfoTimerTask.this.results) {
                    DeviceInfoTimerTask.this.results[0] = new Pair<>(-1, null);
                    DeviceInfoTimerTask.this.results.notify();
                }
            }
        });
    }
}
