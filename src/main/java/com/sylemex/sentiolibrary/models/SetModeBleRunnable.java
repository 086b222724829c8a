/*
 * Thread body started by SetModeBleTimerTask: sets the stored mode over BLE and writes 30 to the
 * result array, or 999 when setModeViaBLE throws, calling notify in both cases.
 */
package com.sylemex.sentiolibrary.models;

import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

public final class SetModeBleRunnable implements Runnable {
    public final SetModeBleTimerTask owner;

    public SetModeBleRunnable(final SetModeBleTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            this.owner.device.setModeViaBLE(this.owner.context, this.owner.mode);
            synchronized (this.owner.result) {
                this.owner.result[0] = 30;
                this.owner.result.notify();
            }
        } catch (final FailureDeviceActionException e) {
            synchronized (this.owner.result) {
                this.owner.result[0] = 999;
                this.owner.result.notify();
            }
        }
    }
}
