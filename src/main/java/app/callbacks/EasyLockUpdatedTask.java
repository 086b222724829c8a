/*
 * Shows the updated message on an easy-lock config screen. The switch has only a default branch,
 * so every type value calls showUpdated, and the view must be an EasyLockConfigActivity for the
 * cast.
 */
package app.callbacks;

import com.sylemex.zalnovel.devices.EasyLockConfigActivity;

public final class EasyLockUpdatedTask implements Runnable {
    public final int type;
    public final EasyLockConfigRef data;

    public EasyLockUpdatedTask(EasyLockConfigRef view, int i) {
        this.type = i;
        this.data = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EasyLockConfigRef view = this.data;
        switch (this.type) {
            default:
                ((EasyLockConfigActivity) view).showUpdated();
                break;
        }
    }
}
