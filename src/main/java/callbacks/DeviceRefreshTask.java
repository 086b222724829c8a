package callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.exceptions.DeviceTypeNotSupportedException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.models.Device;

import app.callbacks.ConnectionTarget;
import app.callbacks.DevicePresenter;

/**
 * Reloads the settings screen's device from the server (device/info) off the main thread
 * (DeviceSettingsActivity.refreshDevice, which shows the loading dialog first). The fresh device is
 * stored locally and handed to the presenter (setDevice redraws the screen); then the loading
 * dialog closes and, when showAlert is set, a short "updated" message confirms the reload. A device
 * the server no longer knows has its local data deleted; any other failure closes the dialog with
 * the unknown-error message. Kind 0 is the only kind.
 */
public final class DeviceRefreshTask implements Runnable {
    public final int kind;
    public final DevicePresenter presenter;
    public final boolean showAlert;

    public DeviceRefreshTask(int kind, DevicePresenter presenter, boolean showAlert) {
        this.kind = kind;
        this.presenter = presenter;
        this.showAlert = showAlert;
    }

    @Override
    public final void run() {
        DevicePresenter presenter = this.presenter;
        ConnectionTarget screen = presenter.activity;
        Context context = (Context) screen;
        // Runs off the main thread; the dialog and toasts go through a main-looper handler.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // Blocking network call; presenter.device must not be null here. kind is never read.
            Device fresh = DeviceManager.getInstance(context).getDeviceInfo(presenter.device.uid);
            // Saved locally before the presenter gets it, so the stored copy matches what the
            // screen shows.
            DatabaseManager.getInstance(context).saveDevice(fresh);
            // setDevice is called from this worker thread; only hiding the dialog and the toast
            // are posted.
            presenter.setDevice(fresh);
            final boolean alert = this.showAlert;
            main.post(() -> {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) screen;
                activity.hideLoading();
                if (alert) {
                    Toast.makeText(activity, R.string.updated, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
            e.printStackTrace();
            // Unlike the other paths, nothing here hides the loading dialog or posts a toast.
            presenter.deleteDeviceData();
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException | DeviceTypeNotSupportedException e) {
            e.printStackTrace();
            // Unsupported device types get the same unknown-error message as other server
            // failures.
            main.post(() -> {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) screen;
                activity.hideLoading();
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            });
        }
    }
}
