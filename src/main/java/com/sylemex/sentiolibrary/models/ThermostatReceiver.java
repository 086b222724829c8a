/*
 * Receiver for a BLE thermostat mode write: on the finished broadcast it unregisters itself and,
 * if the status extra is 30, maps mode onto the device's thermostat flags, caches the device and
 * pushes both flags to the API. It then writes the status into the shared result and notifies a
 * waiter.
 */
package com.sylemex.sentiolibrary.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ThermostatReceiver extends BroadcastReceiver {
    public final Device device;
    public final broadcast.BroadcastHelper broadcastHelper;
    public final int mode;
    public final int[] result;

    public ThermostatReceiver(final int mode, final broadcast.BroadcastHelper broadcastHelper, final Device device, final int[] result) {
        this.device = device;
        this.broadcastHelper = broadcastHelper;
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) {
            this.broadcastHelper.unregisterReceiver(this);
            // The default is -1 here but 999 below, so a missing status skips the update and
            // reports 999.
            if (intent.getIntExtra("status", -1) == 30) {
                // Mode 0 gives enabled false and automatic false; 1 gives enabled true and
                // automatic false; 2 sets both true. Any other mode leaves the flags as they are
                // but still caches and pushes them.
                switch (this.mode) {
                    case 0: {
                        this.device.thermostatEnabled = false;
                        this.device.thermostatAutomatic = false;
                        break;
                    }

                    case 1: {
                        this.device.thermostatEnabled = true;
                        this.device.thermostatAutomatic = false;
                        break;
                    }

                    case 2: {
                        this.device.thermostatEnabled = true;
                        this.device.thermostatAutomatic = true;
                        break;
                    }
                }

                this.device.cache(context);
                this.device.apiUpdate(context, "thermostat_enabled", "thermostat_automatic");
            }

            // Notified after the device update, so a waiter resumes only once cache and apiUpdate
            // have returned.
            synchronized (this.result) {
                this.result[0] = intent.getIntExtra("status", 999);
                this.result.notify();
            }
        }
    }
}
