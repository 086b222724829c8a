package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;

/**
 * Worker that saves one whole-number setting of the settings screen's device and ends with
 * setDevice, the way SaveTemperaturesTask saves the temperatures. kind picks the setting: 0
 * thermostat mode (0 heat, 1 cool), 1 audio gain, any other value audio volume (the stream seek
 * bars). A device the server no longer knows has its local data deleted; an unknown error shows
 * the screen's error (DeviceSettingsTask3 5) and keeps the device as it was.
 */
public final class DeviceSettingsValueTask implements Runnable {
    public final int value;
    public final int kind;
    public final DevicePresenter presenter;

    public DeviceSettingsValueTask(int value, int kind, DevicePresenter presenter) {
        this.value = value;
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        DevicePresenter devicePresenter = this.presenter;
        ConnectionTarget screen = devicePresenter.activity;
        ZalnovelActivity activity = (ZalnovelActivity) screen;
        String uid = devicePresenter.device.uid;
        try {
            Device saved;
            // Any kind other than 0 or 1 is treated as volume, so a new setting needs its own
            // branch ahead of the else.
            if (this.kind == 0) {
                saved = devicePresenter.callbacks.setThermostatMode(activity, uid, this.value);
            } else if (this.kind == 1) {
                saved = devicePresenter.callbacks.setAudioGain(activity, uid, this.value);
            } else {
                saved = devicePresenter.callbacks.setAudioVolume(activity, uid, this.value);
            }
            // The device the server returns is stored locally before the presenter shows it, so
            // the screen and the database hold the same device.
            DatabaseManager.getInstance((Context) screen).saveDevice(saved);
            devicePresenter.setDevice(saved);
        } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
            e.printStackTrace();
            // Room and remote-without-brain refusals re-show the unchanged device and show no
            // error message.
            devicePresenter.setDevice(devicePresenter.device);
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
            e.printStackTrace();
            devicePresenter.deleteDeviceData();
        } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
            e.printStackTrace();
            // The notice must run on the main thread, and this worker runs off it.
            new Handler(Looper.getMainLooper()).post(new DeviceSettingsTask3(screen, 5));
            devicePresenter.setDevice(devicePresenter.device);
        }
    }
}
