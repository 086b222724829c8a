/*
 * Runs one of four device settings jobs for a DevicePresenter, chosen by mode. Mode 1 checks the
 * device's hardware and posts one of several result runnables to the main looper, depending on the
 * outcome. Mode 0 posts an error runnable straight away. Modes 2 and 3 act on the settings
 * activity directly and post nothing: mode 2 hides loading and shows a no-internet toast, and mode
 * 3 refreshes the screen with the presenter's device.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.actions.ActionTask;
import app.background.TaskRunnable2;
import app.tasks.BackgroundTask;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceActionTask3 implements Runnable {
    public final int mode;
    public final DevicePresenter presenter;

    public DeviceActionTask3(DevicePresenter presenter, int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        DevicePresenter presenter = this.presenter;
        switch (this.mode) {
            case 0: {
                ConnectionTarget activity = presenter.activity;
                try {
                    // Not supported: always ends in the error report below.
                    throw new UnsupportedOperationException();
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable2(activity, 5));
                }
                break;
            }
            case 1: {
                ConnectionTarget view = presenter.activity;

                try {
                    DeviceCommands commands = presenter.callbacks;
                    // The hardware check runs on whatever thread runs this task;
                    // presenter.activity must also be a Context for this cast.
                    GPIOrderManager.HardwareFlags flags = commands.checkHardware((Context) view, presenter.device);
                    (new Handler(Looper.getMainLooper())).post(new ActionTask(9, presenter, flags));
                } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
                    // Unknown errors and Bluetooth start-up failures share one error runnable,
                    // while the two hardware-count exceptions below pass e.hardware to runnables
                    // of their own.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(view, 10));
                } catch (GPIOrderManager.HardwareNotPresentException e) {
                    e.printStackTrace();
                    (new Handler(Looper.getMainLooper())).post(new TaskRunnable2(2, presenter, e.hardware));
                } catch (GPIOrderManager.MoreHardwareThanExpectException e) {
                    e.printStackTrace();
                    (new Handler(Looper.getMainLooper())).post(new BackgroundTask(6, presenter, e.hardware));
                }
                break;
            }
            case 2: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) presenter.activity;
                activity.hideLoading();
                // Toast.makeText needs a thread with a Looper, so mode 2 has to run on one, such
                // as the main thread.
                Toast.makeText((Context) activity, R.string.error_649_no_internet_connection, Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                Device device = presenter.device;
                DeviceSettingsActivity activity = (DeviceSettingsActivity) presenter.activity;
                // Performs the same refresh as FirmwareInfoTask mode 0, but with the presenter's
                // current device rather than a device passed in.
                activity.updateDevice(device);
                break;
            }

        }

    }
}
