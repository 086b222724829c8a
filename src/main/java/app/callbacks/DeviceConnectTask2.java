/*
 * Carries out one device-settings step for a DevicePresenter, chosen by kind, with value as its
 * numeric input. Kind 0 sets motion sensitivity and kind 1 sets lock power; each saves the
 * resulting device to the database and hands it to presenter.setDevice, and reports to the screen
 * through runnables posted to the main looper. Every other kind only shows a connecting message
 * with value in brackets on the DeviceSettingsActivity. The presenter's activity is cast to
 * ZalnovelActivity, Context and DeviceSettingsActivity across the branches.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

public final class DeviceConnectTask2 implements Runnable {
    public final DevicePresenter presenter;
    public final int kind;
    public final int value;

    /**
     * value comes before kind in the parameter list, so swapping them at a call site still
     * compiles.
     */
    public DeviceConnectTask2(DevicePresenter presenter, int value, int kind) {
        this.kind = kind;
        this.presenter = presenter;
        this.value = value;
    }

    @Override
    public final void run() {
        int currentKind = kind;
        DevicePresenter presenter = this.presenter;
        int value = this.value;
        switch (currentKind) {
            case 0:
                // The presenter's activity is cast to ZalnovelActivity and Context, so it must be
                // both.
                ConnectionTarget connectionTarget = presenter.activity;
                try {
                    com.sylemex.sentiolibrary.models.Device device = presenter.callbacks.setMotionSensibility((ZalnovelActivity) connectionTarget, presenter.device.uid, value);
                    DatabaseManager.getInstance((Context) connectionTarget).saveDevice(device);
                    // On success the presenter receives the device returned by
                    // setMotionSensibility, not its old one.
                    presenter.setDevice(device);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    // Room and remote-without-brain failures re-send the current device to
                    // setDevice, leaving the stored data untouched.
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // A missing device goes to deleteDeviceData instead of setDevice.
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // An unknown error both posts SettingsActionRunnable kind 5 and re-sends the
                    // current device.
                    new Handler(Looper.getMainLooper()).post(new SettingsActionRunnable(connectionTarget, 5));
                    presenter.setDevice(presenter.device);
                }
                return;
            case 1:
                ConnectionTarget connectionTarget2 = presenter.activity;
                try {
                    ZalnovelActivity zalnovelActivity = (ZalnovelActivity) connectionTarget2;
                    GowayLock gowayLock = (GowayLock) presenter.device;
                    // readLock receives the lock, the constant 6 and the requested power; any
                    // exception from here on is caught below.
                    GPIOrderManager.getInstance(zalnovelActivity).readLock(gowayLock, 6, value);
                    // A new GowayLock carrying only uid and lockPower is passed to updateDevice as
                    // the change to apply.
                    GowayLock powerUpdate = new GowayLock();
                    powerUpdate.uid = presenter.device.uid;
                    powerUpdate.lockPower = value;
                    Context context = (Context) connectionTarget2;
                    com.sylemex.sentiolibrary.models.Device updatedDevice = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context).updateDevice(powerUpdate);
                    DatabaseManager.getInstance(context).saveDevice(updatedDevice);
                    presenter.setDevice(updatedDevice);
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable2(connectionTarget2, 4));
                } catch (Exception e2) {
                    e2.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceSettingsRunnable3(connectionTarget2, 2));
                }
                return;
            // Kinds 2, 3 and any other value all build the same message.
            case 2:
                Object[] args = new Object[2];
                ConnectionTarget connectionTarget3 = presenter.activity;
                args[0] = ((ZalnovelActivity) connectionTarget3).getString(R.string.connecting);
                args[1] = value;
                // Example: with value 3, the message is the connecting string followed by " (3)".
                String format = String.format("%s (%d)", args);
                ((DeviceSettingsActivity) connectionTarget3).setLoadingMessage(format);
                return;
            case 3:
                Object[] args2 = new Object[2];
                ConnectionTarget connectionTarget4 = presenter.activity;
                args2[0] = ((ZalnovelActivity) connectionTarget4).getString(R.string.connecting);
                args2[1] = value;
                String format2 = String.format("%s (%d)", args2);
                ((DeviceSettingsActivity) connectionTarget4).setLoadingMessage(format2);
                return;
            default:
                Object[] args3 = new Object[2];
                ConnectionTarget connectionTarget5 = presenter.activity;
                args3[0] = ((ZalnovelActivity) connectionTarget5).getString(R.string.connecting);
                args3[1] = value;
                String format3 = String.format("%s (%d)", args3);
                ((DeviceSettingsActivity) connectionTarget5).setLoadingMessage(format3);
        }
    }
}
