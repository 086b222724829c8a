/*
 * Background retry for ModeErrorHandler: sets the stored mode on the device over BLE and writes 30
 * to the owner's result array, or 999 if setModeViaBLE throws, calling notify in both cases.
 */
package com.sylemex.sentiolibrary.models;

import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

public final class ModeRetryRunnable implements Runnable {
    public final ModeErrorHandler owner;

    public ModeRetryRunnable(final ModeErrorHandler owner) {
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
