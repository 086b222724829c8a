package app.callbacks;

import com.sylemex.zalnovel.devices.EasyLockConfigActivity;

/**
 * Runnable that tells the EasyLock config screen it was updated; the data object must be an
 * EasyLockConfigActivity.
 */
public final class EasyLockUpdatedTask implements Runnable {
    public final int type;
    public final EasyLockConfigRef data;

    public EasyLockUpdatedTask(EasyLockConfigRef markerInterface2, int i) {
        this.type = i;
        this.data = markerInterface2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EasyLockConfigRef markerInterface2 = this.data;
        switch (this.type) {
            default:
                ((EasyLockConfigActivity) markerInterface2).showUpdated();
                break;
        }
    }
}
