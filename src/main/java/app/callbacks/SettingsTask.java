/*
 * Runnable whose taskType selects one settings-screen job, with count holding a number each job
 * uses differently: an attempt number in a loading message, a knock timeout, a value passed to
 * lockDoor or setLed, or an advertise count. Cases 0, 2, 4 and default change views directly and
 * need the main thread; cases 1, 3 and 5 talk to the device or server and post results back
 * through main-looper Handlers. payload must be a DevicePresenter for types 0–5 and a
 * SatelliteInfoDialog for any other type. The listed failures are logged and turned into UI tasks.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.location.SatelliteInfoDialog;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.location.MainSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

public final class SettingsTask implements Runnable {
    public final int taskType;
    public final Object payload;
    public final int count;

    public SettingsTask(int count, int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
        this.count = count;
    }

    @Override
    public final void run() {
        int taskType = this.taskType;
        int count = this.count;
        Object payload = this.payload;
        switch (taskType) {
            case 0: {
                var t = (DevicePresenter) payload;
                ConnectionTarget activityRef = (ConnectionTarget) t.activity;
                // Example: count 3 shows the connecting text followed by " (3)". Cases 0, 2 and 4
                // do the same thing.
                String message = String.format("%s (%d)", ((ZalnovelActivity) activityRef).getString(R.string.connecting), count);
                ((DeviceSettingsActivity) activityRef).setLoadingMessage(message);
                return;
            }
            case 5: {
                var ref = (DevicePresenter) payload;
                ConnectionTarget activityRef2 = (ConnectionTarget) ref.activity;
                try {
                    var presenter2 = ref;
                    var newTimeout = count;

                    // The server returns the updated device, which is saved locally and given to
                    // the presenter before DeviceActionTask4 4 is posted.
                    Device device = presenter2.callbacks.setKnockTimeout((Context) activityRef2,
                            presenter2.device.uid, newTimeout);
                    DatabaseManager.getInstance((Context) activityRef2).saveDevice(device);
                    presenter2.setDevice(device);
                    new Handler(Looper.getMainLooper()).post(new DeviceActionTask4(presenter2, 4));
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // On room or remote errors the presenter is given its unchanged device again.
                    ref.setDevice(ref.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // The server no longer knows this device, so its local data is deleted.
                    ref.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new DeviceSettingsRunnable(activityRef2, 15));
                    ref.setDevice(ref.device);
                }
                return;
            }
            case 1: {
                final var t = (DevicePresenter) payload;
                final var activity = t.activity;
                try {
                    // 3 is fixed and count is passed as lockDoor's last argument.
                    GPIOrderManager.getInstance((ZalnovelActivity) activity).lockDoor(t.device, 3, count);
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask3(activity, 11));
                } catch (GPIOrderManager.UnknownErrorException |
                         BluetoothManager.BluetoothInitializationException |
                         GPIOrderManager.LockerAlreadyClosedException |
                         GPIOrderManager.ErrorActionLockException |
                         GPIOrderManager.DoorOpenedException |
                         GPIOrderManager.DeviceNotCalibratedException |
                         GPIOrderManager.BatteryLowException e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper())
                            .post(new DeviceSettingsRunnable2(activity, 14));
                }
                return;
            }
            case 2: {
                DevicePresenter presenter = (DevicePresenter) payload;
                ConnectionTarget activityRef3 = (ConnectionTarget) presenter.activity;
                String message = String.format("%s (%d)", ((ZalnovelActivity) activityRef3)
                        .getString(R.string.connecting), count);
                ((DeviceSettingsActivity) activityRef3).setLoadingMessage(message);
                return;
            }
            case 3: {
                DevicePresenter presenter = (DevicePresenter) payload;
                boolean result = false;
                ConnectionTarget refx = (ConnectionTarget) presenter.activity;
                int i = 0;
                // Up to five attempts, each first posting StatusUpdateRunnable with the attempt
                // index 0–4, stopping at the first success. Example: two failures then a success
                // post statuses 0, 1 and 2, then DeviceSettingsRunnable2 15; five failures end
                // with DeviceSettingsRunnable3 12.
                while(i < 5) {
                    new Handler(Looper.getMainLooper()).post(new StatusUpdateRunnable(i, 1, presenter));

                    try {
                        GPIOrderManager.getInstance((ZalnovelActivity) refx).setLed(
                                presenter.device, count,
                                com.sylemex.everoulibrary.model.BleCommandSession.Action.LED_HALO);
                        result = true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        result = false;
                    }


                    if (result) {
                        break;
                    }
                    ++ i;
                }
                if (result) {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable2(refx, 15));
                } else {
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable3(refx, 12));
                }
                return;
            }
            case 4: {
                DevicePresenter presenter = (DevicePresenter) payload;
                ConnectionTarget activityRef4 = (ConnectionTarget) presenter.activity;
                String message = String.format("%s (%d)", ((ZalnovelActivity) activityRef4)
                        .getString(R.string.connecting), count);
                ((DeviceSettingsActivity) activityRef4).setLoadingMessage(message);
                return;
            }
            default: {
                TextView label = ((MainSettingsActivity) ((SatelliteInfoDialog) payload).activity)
                        .findViewById(R.id.tvAdvertiseCount);
                // Capped at 99: count 150 shows "99", count 7 shows "7"; the label is made visible
                // each time.
                label.setText(String.valueOf(Math.min(count, 99)));
                label.setVisibility(View.VISIBLE);
                return;
            }
        }
    }
}
