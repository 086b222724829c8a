/*
 * A single call through the presenter's callbacks pushes all four values at once and returns the
 * updated device. That device is written to the local database before the presenter receives it,
 * so the stored copy is updated first.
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

import java.util.Objects;

/**
 * Worker that saves a thermostat's four temperatures (the settings screen's seek bars, in the
 * fields latitude, longitude, altitude and accuracy: home, away, sleep and freeze) and ends with
 * setDevice, or deletes the data if the device no longer exists.
 */
public final class SaveTemperaturesTask implements Runnable {

    /**
     * These four values reach setTemperatures in constructor order: latitude, longitude, altitude,
     * accuracy.
     */
    public final double accuracy;
    public final double altitude;
    public final double latitude;
    public final double longitude;
    public final DevicePresenter owner;

    public SaveTemperaturesTask(DevicePresenter devicePresenter, double latitude, double longitude, double altitude, double accuracy) {
        this.owner = devicePresenter;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
    }

    @Override
    public final void run() {
        double latitude = this.latitude;
        double longitude = this.longitude;
        double altitude = this.altitude;
        double accuracy = this.accuracy;
        DevicePresenter devicePresenter = this.owner;
        ConnectionTarget activityRef2 = devicePresenter.activity;
        try {
            // The activity must be a ZalnovelActivity for this cast to succeed.
            Device deviceInit = devicePresenter.callbacks.setTemperatures((ZalnovelActivity) activityRef2, devicePresenter.device.uid, latitude, longitude, altitude, accuracy);
            DatabaseManager.getInstance((Context) activityRef2).saveDevice(deviceInit);
            devicePresenter.setDevice(deviceInit);
        } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
            e.printStackTrace();
            devicePresenter.setDevice(devicePresenter.device);
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
            e.printStackTrace();
            devicePresenter.deleteDeviceData();
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
            e.printStackTrace();
            // An unknown error posts notice action 5 to the main looper and then still refreshes
            // the presenter with the unchanged device; requireNonNull throws before posting if the
            // activity is null.
            Handler handler = new Handler(Looper.getMainLooper());
            Objects.requireNonNull(activityRef2);
            handler.post(new DeviceSettingsTask3(activityRef2, 5));
            devicePresenter.setDevice(devicePresenter.device);
        }
    }
}
