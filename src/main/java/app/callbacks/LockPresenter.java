package app.callbacks;

import android.app.Activity;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

/**
 * Holds the lock for the screen, found from the "device_uid" intent extra.
 */
public final class LockPresenter {

    public final EasyLockConfigRef view;
    public GowayLock lock;
    public final LockCommandSender helper;

    public LockPresenter(final EasyLockConfigRef view) {
        this.view = view;
        this.helper = new LockCommandSender();
        // The view must be a ZalnovelActivity, and the device found must be a GowayLock, or the
        // casts fail.
        final Activity activity2 = (ZalnovelActivity) view;
        this.lock = (GowayLock) Device.getDevice(activity2, activity2.getIntent().getStringExtra("device_uid"));
    }
}
