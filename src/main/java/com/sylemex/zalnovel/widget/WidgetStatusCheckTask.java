/*
 * Runnable with two modes, chosen by which constructor is called; the shared fields mean different
 * things in each mode. Mode 0 saves a widget and sends a notice through WidgetAddedReceiver, using
 * a widget id, a device uid and a device. Mode 1 waits for a device's info to load and compares
 * its status. It then writes a code into a shared one-element array and notifies on that array, so
 * a thread waiting on it can read the code.
 */
package com.sylemex.zalnovel.widget;

import android.content.Context;

import com.sylemex.sentiolibrary.models.Device;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.device.Plug30ReceiverTimeoutTask;

public final class WidgetStatusCheckTask implements Runnable {
    public final int mode;
    public final int code;
    public final Object target;
    public final Context context;
    public final Object extra;

    /**
     * Mode 0: code holds the widget id, target the device uid and extra the device.
     */
    public WidgetStatusCheckTask(int widgetId, String deviceUid, Context context, Device device) {
        this.mode = 0;
        this.code = widgetId;
        this.target = deviceUid;
        this.context = context;
        this.extra = device;
    }

    /**
     * Mode 1 loads the device info and writes a code into result[0]. That code is 30 when the
     * status equals expectedStatus and the device is defined, and 999 otherwise.
     */
    public WidgetStatusCheckTask(Plug30ReceiverTimeoutTask widgetUpdateTask, Context context, int[] result, int expectedStatus) {
        this.mode = 1;
        this.target = widgetUpdateTask;
        this.context = context;
        this.extra = result;
        this.code = expectedStatus;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                String deviceUid = (String) this.target;
                Device device = (Device) this.extra;
                WidgetAddedReceiver.saveWidgetAndNotify(this.code, deviceUid, this.context, device);
                return;
            default:
                Plug30ReceiverTimeoutTask widgetUpdateTask = (Plug30ReceiverTimeoutTask) this.target;
                Context context = this.context;
                int[] result = (int[]) this.extra;
                int expectedStatus = this.code;
                int initialCount = Plug30ReceiverTimeoutTask.INITIAL_COUNT;
                // Waits up to 3 seconds for the device info to load
                Semaphore semaphore = new Semaphore(0, true);
                widgetUpdateTask.device.loadDeviceInfo(context, semaphore);
                try {
                    // After 3 seconds without a release, execution continues and compares whatever
                    // status the device has by then.
                    semaphore.tryAcquire(3L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Interruption marks the device undefined, which forces the result to 999.
                    widgetUpdateTask.device.isUndefined = true;
                }
                // Writing and notifying while holding the array's lock lets a thread waiting on
                // the same array see result[0] once it wakes.
                synchronized (result) {
                    if (widgetUpdateTask.device.status != expectedStatus || widgetUpdateTask.device.isUndefined) {
                        result[0] = 999;
                    } else {
                        result[0] = 30;
                    }
                    result.notify();
                }
                return;
        }
    }
}
