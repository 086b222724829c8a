/*
 * Runs BleActionWaiter's fallback once no broadcast arrived. If Location.isInLocation says the
 * device is outside locUid and useLocation is false, it clears isLocal, enables the thermostat in
 * automatic, caches, pushes those two fields and reports 999; otherwise it updates the schedule
 * over BLE and reports 30, or 999 if that throws.
 */
package com.sylemex.sentiolibrary.models;

import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

public final class LocationCheckRunnable implements Runnable {
    public final LocationCheckTask owner;

    public LocationCheckRunnable(final LocationCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final BleActionWaiter owner = this.owner.owner;
        if (!Location.isInLocation(owner.targetContext, owner.device.locUid) && !owner.useLocation) {
            owner.device.isLocal = false;
            owner.device.thermostatAutomatic = true;
            owner.device.thermostatEnabled = true;
            owner.device.cache(owner.targetContext);
            owner.device.apiUpdate(owner.targetContext, "thermostat_enabled", "thermostat_automatic");
            synchronized (owner.result) {
                owner.result[0] = 999;
                owner.result.notify();
            }
        } else {
            try {
                // The false flag goes straight to updateScheduleBLE, whereas
                // ScheduleUpdateRunnable passes true for the same call.
                owner.device.updateScheduleBLE(owner.targetContext, owner.schedule, false);
                synchronized (owner.result) {
                    owner.result[0] = 30;
                    owner.result.notify();
                }
            } catch (final FailureDeviceActionException e1) {
                e1.printStackTrace();
                synchronized (owner.result) {
                    owner.result[0] = 999;
                    owner.result.notify();
                }
            }
        }
    }
}
