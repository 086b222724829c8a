/*
 * Carries out device setting changes selected by kind, with requestId used as the integer value
 * being set. Kinds 0 and 2 call a setter on the presenter's callbacks, store the returned device
 * in the database and hand it to the presenter. Kind 1 only starts a new thread running kind 0
 * with the same value and presenter. Any other kind writes a timer through GPIOrderManager for a
 * DeviceInfoPresenter. Every result or error that touches the screen is posted to the main looper.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

public final class DeviceActionRunnable8 implements Runnable {
    /**
     * Passed unchanged as the value argument of setKnockTimeout, setSiren or setTimer.
     */
    public final int requestId;
    public final Object payload;
    /**
     * 0 sets the knock timeout, 1 starts kind 0 on a new thread, 2 sets the siren; any other value
     * sets the timer and expects a DeviceInfoPresenter payload.
     */
    public final int kind;

    public DeviceActionRunnable8(int requestId, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DevicePresenter presenter = (DevicePresenter) payload;
                ConnectionTarget activity = presenter.activity;
                try {
                    // Saves the knock timeout (seconds, requestId) off the main thread.
                    Device device = presenter.callbacks.setKnockTimeout((ZalnovelActivity) activity, presenter.device.uid, requestId);
                    // The device returned by the setter is saved before the presenter gets it, so
                    // the stored copy and the one handed on are the same object.
                    DatabaseManager.getInstance((Context) activity).saveDevice(device);
                    presenter.setDevice(device);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    // A device the setter reports as missing has its local data deleted instead of
                    // being set again.
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    // The error UI is posted to the main looper as a DeviceSettingsTask2 of kind
                    // 5; the siren branch posts a DeviceSettingsRunnable2 of kind 13 instead.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new DeviceSettingsTask2(activity, 5));
                    presenter.setDevice(presenter.device);
                }
                break;
            }
            case 1: {
                DevicePresenter p = (DevicePresenter) payload;
                // Kind 1 (the knock timeout dialog) only starts a new thread that saves the value
                // through kind 0.
                Thread t = new Thread(new DeviceActionRunnable8(requestId, 0, p));
                t.start();
                break;
            }
            case 2: {
                DevicePresenter presenter = (DevicePresenter) payload;
                ConnectionTarget activity = presenter.activity;
                try {
                    // The siren duration dialog: requestId is the seconds the siren stays active (0
                    // turns it off).
                    Device device = presenter.callbacks.setSiren((ZalnovelActivity) activity, presenter.device.uid, requestId);
                    DatabaseManager.getInstance((Context) activity).saveDevice(device);
                    presenter.setDevice(device);
                } catch (LocationManager.RoomNotExistsException | DeviceManager.EnableRemoteWithoutBrainException e) {
                    e.printStackTrace();
                    presenter.setDevice(presenter.device);
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException e) {
                    e.printStackTrace();
                    presenter.deleteDeviceData();
                } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException e) {
                    e.printStackTrace();
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new DeviceSettingsRunnable2(activity, 13));
                    presenter.setDevice(presenter.device);
                }
                break;
            }
            default: {
                DeviceInfoPresenter presenter = (DeviceInfoPresenter) payload;
                try {
                    ZalnovelActivity context = presenter.activity;
                    Device device = presenter.device;

                    GPIOrderManager orderManager = GPIOrderManager.getInstance(context);
                    int motoIndex = 3;
                    // GowayLock devices use index 3; every other device uses its own multiIndex.
                    orderManager.setTimer(device, requestId, device instanceof GowayLock ? motoIndex : device.multiIndex);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Success posts DeviceInfoRunnable2 kind 4 and failure posts
                    // DeviceActionRunnable3 kind 1, both to the main looper.
                    handler.post(new DeviceInfoRunnable2(presenter, 4));
                } catch (GPIOrderManager.UnknownErrorException | BluetoothManager.BluetoothInitializationException e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceActionRunnable3(presenter, 1));
                }
            }
        }
    }
}
