package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

import java.util.Objects;

/**
 * Worker that saves a thermostat's four temperatures (home, away, sleep, freeze; the settings
 * screen's seek bars) and ends with setDevice, or deletes the data if the device no longer exists.
 */
public final class SaveTemperaturesTask implements Runnable {

    public final double temperatureFreeze;
    public final double temperatureSleep;
    public final double temperatureHome;
    public final double temperatureAway;
    public final DevicePresenter owner;

    public SaveTemperaturesTask(DevicePresenter devicePresenter, double temperatureHome, double temperatureAway, double temperatureSleep, double temperatureFreeze) {
        this.owner = devicePresenter;
        this.temperatureHome = temperatureHome;
        this.temperatureAway = temperatureAway;
        this.temperatureSleep = temperatureSleep;
        this.temperatureFreeze = temperatureFreeze;
    }

    @Override
    public final void run() {
        double temperatureHome = this.temperatureHome;
        double temperatureAway = this.temperatureAway;
        double temperatureSleep = this.temperatureSleep;
        double temperatureFreeze = this.temperatureFreeze;
        DevicePresenter devicePresenter = this.owner;
        ConnectionTarget activityRef2 = devicePresenter.activity;
        try {
            Device deviceInit = devicePresenter.callbacks.setTemperatures((ZalnovelActivity) activityRef2, devicePresenter.device.uid, temperatureHome, temperatureAway, temperatureSleep, temperatureFreeze);
            DatabaseManager.getInstance((Context) activityRef2).saveDevice(deviceInit);
            devicePresenter.setDevice(deviceInit);
        } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
            e.printStackTrace();
            devicePresenter.setDevice(devicePresenter.device);
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
            e.printStackTrace();
            // The server reports the device is gone, so local data is removed instead of being
            // restored.
            devicePresenter.deleteDeviceData();
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
            e.printStackTrace();
            Handler handler = new Handler(Looper.getMainLooper());
            Objects.requireNonNull(activityRef2);
            // The error message is posted to the main thread because this runs on a worker thread.
            handler.post(new DeviceSettingsTask3(activityRef2, 5));
            devicePresenter.setDevice(devicePresenter.device);
        }
    }
}
