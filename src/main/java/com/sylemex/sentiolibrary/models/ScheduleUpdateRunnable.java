/*
 * Sends the owner's schedule by whichever channel getCommunicationMethod returns for the target
 * context and reports the outcome in the owner's result array. Method 0 reports 999 without
 * trying, method 1 calls updateScheduleAPI and method 2 calls updateScheduleBLE, both with flag
 * true; a call that returns writes 30 and a thrown FailureDeviceActionException writes 999.
 */
package com.sylemex.sentiolibrary.models;

import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

public final class ScheduleUpdateRunnable implements Runnable {
    public final ScheduleResponseListener owner;

    public ScheduleUpdateRunnable(final ScheduleResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final int communicationMethod = this.owner.device.getCommunicationMethod(this.owner.targetContext);
        // Any other value matches no case, so this run writes nothing and notifies no waiter on
        // result.
        switch (communicationMethod) {
            case 0: {
                // Each reporting branch writes and notifies under the same lock, so a thread in
                // result.wait() sees the new value when it wakes.
                synchronized (this.owner.result) {
                    this.owner.result[0] = 999;
                    this.owner.result.notify();
                }
                break;
            }
            case 1: {
                try {
                    this.owner.device.updateScheduleAPI(this.owner.targetContext, this.owner.schedule, true);
                    synchronized (this.owner.result) {
                        this.owner.result[0] = 30;
                        this.owner.result.notify();
                    }
                } catch (final FailureDeviceActionException e1) {
                    e1.printStackTrace();
                    synchronized (this.owner.result) {
                        this.owner.result[0] = 999;
                        this.owner.result.notify();
                    }
                }
                break;
            }
            case 2: {
                try {
                    this.owner.device.updateScheduleBLE(this.owner.targetContext, this.owner.schedule, true);
                    synchronized (this.owner.result) {
                        this.owner.result[0] = 30;
                        this.owner.result.notify();
                    }
                } catch (final FailureDeviceActionException e1) {
                    e1.printStackTrace();
                    synchronized (this.owner.result) {
                        this.owner.result[0] = 999;
                        this.owner.result.notify();
                    }
                }
                break;
            }
        }
    }
}
