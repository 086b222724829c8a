/*
 * Runs one device action for a DevicePresenter, chosen by kind, and reports the outcome on the
 * main looper. Kinds 0 to 2 do blocking work: setting the device time, testing movement and
 * sending an enter trigger. They post DeviceSettingsTask2 with 0 on success or 1 on failure. Kinds
 * 3 and above only touch views, so they must be run on the main thread. All kinds read the
 * presenter's activity, device or callbacks.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;

import database.CalendarUtils;

public final class DeviceActionTask4 implements Runnable {
    public final DevicePresenter owner;

    public final int kind;

    public DeviceActionTask4(DevicePresenter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        DevicePresenter presenter = this.owner;
        switch (this.kind) {
            case 0: {
                ConnectionTarget view = presenter.activity;
                try {
                    Context context = (Context) view;
                    Device device = presenter.device;
                    long time = CalendarUtils.currentTime();
                    GPIOrderManager manager = GPIOrderManager.getInstance(context);
                    try {
                        // The time is narrowed to int for setTime, so only its low 32 bits reach
                        // the device.
                        manager.setTime(device, (int) time);
                    } catch (BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException e1) {
                        // Bluetooth and library failures are wrapped so that the single catch
                        // below handles every failure of this action.
                        throw new FailureDeviceActionException(e1);
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceSettingsTask2(view, 0));
                } catch (FailureDeviceActionException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceSettingsTask2(view, 1));
                }
                return;
            }
            case 1: {
                int attempt = 0;
                boolean sent = false;
                ConnectionTarget view;
                // Up to five attempts to send the movement event
                while (true) {
                    // view is read again on each pass, and the value used after the loop is the
                    // one read last.
                    view = presenter.activity;
                    if (attempt >= 5) {
                        break;
                    }
                    // DeviceSettingsTask is posted with the current attempt number, 0 to 4, before
                    // each try, so the main thread hears of every attempt.
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask(presenter, attempt, 3));
                    try {
                        GPIOrderManager.getInstance((ZalnovelActivity) view).testIntegration(presenter.device, 0, com.sylemex.everoulibrary.model.BleCommandSession.Action.MOVEMENT);
                        sent = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        sent = false;
                    }
                    if (sent) {
                        break;
                    }
                    attempt++;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                if (sent) {
                    handler.post(new DeviceSettingsTask2(view, 0));
                } else {
                    handler.post(new DeviceSettingsTask2(view, 1));
                }
                return;
            }
            case 2: {
                ConnectionTarget view = presenter.activity;
                try {
                    presenter.callbacks.sendEnterTrigger((ZalnovelActivity) view, presenter.device);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceSettingsTask2(view, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceSettingsTask2(view, 1));
                }
                return;
            }
            case 3: {
                ConnectionTarget view = presenter.activity;
                ((DeviceSettingsActivity) view).hideLoading();
                Toast.makeText((Context) view, R.string.error_action_not_supported, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                // Shows an updated toast, then pushes the presenter's current device into the
                // adapter and redraws the whole list.
                Device device = presenter.device;
                DeviceSettingsActivity activity = (DeviceSettingsActivity) presenter.activity;
                Toast.makeText(activity, R.string.updated, Toast.LENGTH_SHORT).show();
                DeviceSettingsAdapter adapter = (DeviceSettingsAdapter) activity.recyclerView.getAdapter();
                adapter.device = device;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
