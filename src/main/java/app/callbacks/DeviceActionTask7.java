/*
 * Runnable that makes one remote device settings change, chosen by kind, and passes the result to
 * a DevicePresenter. Kind 0 sets main location consumption, and any other kind activates movement
 * brains. Both branches send the presenter's activity, the device uid and forceFlag to the
 * presenter's callbacks. They save the returned Device through DatabaseManager, then hand it to
 * setDevice. On failure the presenter either gets its current device back or, when the device no
 * longer exists, has its data deleted.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceActionTask7 implements Runnable {
    public final int kind;
    public final DevicePresenter context;
    public final boolean forceFlag;

    public DeviceActionTask7(DevicePresenter context, boolean forceFlag, int kind) {
        this.kind = kind;
        this.context = context;
        this.forceFlag = forceFlag;
    }

    @Override
    public final void run() {
        // Only 0 is tested; every other value, not just 1, takes the default branch.
        switch (this.kind) {
            case 0:
                ConnectionTarget connectionTarget = this.context.activity;
                try {
                    // The presenter's activity is cast to ZalnovelActivity here and to Context on
                    // the next line, so it must be both.
                    Device mainLocConsumption = this.context.callbacks.setMainLocConsumption((ZalnovelActivity) connectionTarget, this.context.device.uid, this.forceFlag);
                    DatabaseManager.getInstance((Context) connectionTarget).saveDevice(mainLocConsumption);
                    // The new state is stored before the presenter sees it.
                    this.context.setDevice(mainLocConsumption);
                    return;
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // A room error or a remote-without-brain error is only logged, and setDevice
                    // still runs with the unchanged device.
                    this.context.setDevice(this.context.device);
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e2) {
                    e2.printStackTrace();
                    // The device is gone on the server, so its local data is removed instead of
                    // restored.
                    this.context.deleteDeviceData();
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e3) {
                    e3.printStackTrace();
                    // Posting through a Handler on the main looper runs the task on the main
                    // thread, whatever thread runs this one.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable2(connectionTarget, 2));
                    this.context.setDevice(this.context.device);
                    return;
                }
            default:
                ConnectionTarget connectionTarget2 = this.context.activity;
                try {
                    // Same flow as kind 0, but through setActivateMovementBrains.
                    Device activateMovementBrains = this.context.callbacks.setActivateMovementBrains((ZalnovelActivity) connectionTarget2, this.context.device.uid, this.forceFlag);
                    DatabaseManager.getInstance((Context) connectionTarget2).saveDevice(activateMovementBrains);
                    this.context.setDevice(activateMovementBrains);
                    return;
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e4) {
                    e4.printStackTrace();
                    this.context.setDevice(this.context.device);
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e5) {
                    e5.printStackTrace();
                    this.context.deleteDeviceData();
                    return;
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e6) {
                    e6.printStackTrace();
                    // On an unknown error this branch posts DeviceSettingsTask2 with 5, where kind
                    // 0 posts DeviceSettingsRunnable2 with 2.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(connectionTarget2, 5));
                    this.context.setDevice(this.context.device);
                    return;
                }
        }
    }
}
