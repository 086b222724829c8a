/*
 * Runs one of three device-settings steps for a DevicePresenter, picked by type. Type 0 asks the
 * presenter's callbacks to set a new status on the device. It then stores the returned device in
 * the local database and hands it to the presenter, and each failure type gets its own recovery.
 * Every other type only writes a "connecting (n)" message straight to the settings screen.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceConnectTask implements Runnable {
    public final int type;
    public final DevicePresenter owner;
    /**
     * For type 0 this is the status to set; for the other types it is the number shown in brackets
     * in the loading message.
     */
    public final int value;

    public DeviceConnectTask(DevicePresenter owner, int statusValue, int type) {
        this.type = type;
        this.owner = owner;
        this.value = statusValue;
    }

    @Override
    public final void run() {
        Device updatedDevice;
        switch (this.type) {
            case 0:
                DevicePresenter presenter = this.owner;
                ConnectionTarget activity = presenter.activity;
                int statusValue = this.value;
                try {
                    // The returned device is saved to the database before the presenter receives
                    // it, so the stored copy and the screen refer to the same data.
                    updatedDevice = presenter.callbacks.setStatus((ZalnovelActivity) activity, presenter.device.uid, statusValue);
                    DatabaseManager.getInstance((Context)activity).saveDevice(updatedDevice);
                    presenter.setDevice(updatedDevice);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // A missing room or remote-without-brain error keeps the current device, and
                    // passing it back lets the presenter refresh with unchanged data.
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // If the device no longer exists, its local data is removed instead of being
                    // refreshed.
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // This runnable is posted to the main looper so it runs on the UI thread,
                    // while setDevice below is called from the current thread.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(activity, 9));
                    presenter.setDevice(presenter.device);
                }
                return;
            case 1:
                DevicePresenter host = this.owner;
                ConnectionTarget target = host.activity;
                // With value 3 the result is the connecting string followed by " (3)"; %d formats
                // with the default locale's digits.
                String message = String.format("%s (%d)", new Object[]{((ZalnovelActivity)target).getString(R.string.connecting), this.value});
                ((DeviceSettingsActivity)target).setLoadingMessage(message);
                return;
            default:
                DevicePresenter host2 = this.owner;
                ConnectionTarget target2 = host2.activity;
                String message2 = String.format("%s (%d)", new Object[]{((ZalnovelActivity)target2).getString(R.string.connecting), this.value});
                ((DeviceSettingsActivity)target2).setLoadingMessage(message2);
        }
    }
}
