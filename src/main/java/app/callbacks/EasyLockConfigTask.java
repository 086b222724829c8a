/*
 * Calls `showSaveFailed` on the EasyLock configuration screen. The action code is stored, but
 * every value takes that same path.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.EasyLockConfigActivity;

public final class EasyLockConfigTask implements Runnable {
    public final int action;
    public final EasyLockConfigRef activity;

    public EasyLockConfigTask(final EasyLockConfigRef activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            default:
                ((EasyLockConfigActivity) this.activity).showSaveFailed();
                return;
        }
    }
}
