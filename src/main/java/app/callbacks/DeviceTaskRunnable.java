/*
 * Runnable whose action id picks work on a DevicePresenter or, for every other id, a
 * LocationMainPresenter, with value as the shared integer argument. Actions 0 and 2 make blocking
 * device calls and belong on a background thread; they post UI work back through main-looper
 * Handlers. Actions 1, 3 and the default touch views directly, so they must run on the main
 * thread.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.LocationMainActivity;
import com.sylemex.zalnovel.location.LocationMainPresenter;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

public final class DeviceTaskRunnable implements Runnable {
    public final int actionId;
    public final Object target;
    public final int value;

    /**
     * Argument order is value, action id, target; swapping the two ints still compiles and runs
     * the wrong action.
     */
    public DeviceTaskRunnable(int value, int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0: {
                DevicePresenter devicePresenter = (DevicePresenter) this.target;
                final ZalnovelActivity zalnovelActivity = (ZalnovelActivity) devicePresenter.activity;

                try {
                    // Sets the device status to value; on success the returned device is saved to
                    // the local database before the presenter shows it, so both hold the same
                    // state.
                    final Device d = devicePresenter.callbacks.setStatus(zalnovelActivity, devicePresenter.device.uid, value);
                    final DatabaseManager manager = DatabaseManager.getInstance(zalnovelActivity);

                    manager.saveDevice(d);
                    devicePresenter.setDevice(d);
                } catch (final LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();

                    devicePresenter.setDevice(devicePresenter.device);
                } catch (final com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();

                    devicePresenter.deleteDeviceData();
                } catch (final com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();

                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(devicePresenter.activity, 5));
                    devicePresenter.setDevice(devicePresenter.device);
                }
                return;
            }
            case 1: {
                DevicePresenter devicePresenter = (DevicePresenter) this.target;
                final ZalnovelActivity zalnovelActivity = (ZalnovelActivity) devicePresenter.activity;
                // The message is the connecting string followed by the value in brackets, e.g. "
                // (2)" appended for value 2; the activity must be a DeviceSettingsActivity.
                final String message = String.format("%s (%d)", new Object[] {
                        zalnovelActivity.getString(R.string.connecting),
                        value
                });

                ((DeviceSettingsActivity) zalnovelActivity).setLoadingMessage(message);
                return;
            }
            case 2: {
                DevicePresenter devicePresenter = (DevicePresenter) this.target;
                boolean reconnected = false;
                // Up to five attempts; before each one DeviceRetryRunnable with attempt n (0 to 4)
                // and 4 is posted to the main thread, and the first setLed call that does not
                // throw ends the loop.
                for (int n = 0; n<5; n++) {
                    new Handler(Looper.getMainLooper()).post(new DeviceRetryRunnable(devicePresenter, n, 4));

                    try {
                        final ZalnovelActivity zalnovelActivity = (ZalnovelActivity) devicePresenter.activity;
                        devicePresenter.callbacks.getClass();
                        GPIOrderManager.getInstance(zalnovelActivity).setLed(devicePresenter.device, value, com.sylemex.everoulibrary.model.BleCommandSession.Action.LED_DOOR_CLOSE);
                        reconnected = true;
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }

                    if (reconnected)
                        break;
                }

                // Success posts DeviceSettingsTask2 action 15; five failures post
                // DeviceSettingsRunnable action 11.
                if (reconnected)
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask2(devicePresenter.activity, 15));
                else
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable(devicePresenter.activity, 11));

                return;
            }
            case 3: {
                DevicePresenter devicePresenter = (DevicePresenter) this.target;
                // Same message as action 1, reached through the presenter's activity.
                final String message = String.format("%s (%d)", new Object[] {
                        ((ZalnovelActivity) devicePresenter.activity).getString(R.string.connecting),
                        value
                });

                ((DeviceSettingsActivity) devicePresenter.activity).setLoadingMessage(message);
                return;
            }
            default:
                // Every action id other than 0 to 3, negatives included, lands here and shows an
                // invitation error for value; the presenter's view must be a LocationMainActivity.
                LocationMainPresenter presenter = (LocationMainPresenter) this.target;
                LocationMainActivity activity = (LocationMainActivity) presenter.view;

                activity.showInvitationError(value);
                return;
        }
    }
}
