/*
 * Carries out device actions for the device-info screen, chosen by operation, against the
 * presenter's current device. Operations 0, 1 and 4 do the database, remote or lock work, and 0
 * and 4 report back by posting runnables to the main looper. Operations 2, 3 and the default call
 * the activity and Toast directly, so they have to run on the UI thread. The caught exceptions are
 * printed and, where a UI reply exists, turned into a posted follow-up instead of being rethrown.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.zalnovel.utils.ui.DeviceCardView;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

import java.util.ArrayList;

public final class DeviceTaskRunnable2 implements Runnable {
    /**
     * The presenter whose device, activity, host screen and deviceActions the operations read;
     * operation 0 may also replace its device.
     */
    public final DeviceInfoPresenter host;
    public final int operation;

    public DeviceTaskRunnable2(DeviceInfoPresenter host, int operationType) {
        this.operation = operationType;
        this.host = host;
    }

    @Override
    public final void run() {
        DeviceInfoPresenter mHost = host;
        switch(operation) {
            case 0: // applies the thermostat mode if the query finds devices, otherwise enables remote access
                DeviceActions cache = mHost.deviceActions;
                String locationUid = mHost.device.locUid;
                // The request is scoped to the device's location; whether the database returns any
                // match decides between applying the thermostat mode and enabling remote access.
                RoomDeviceRequest request = new RoomDeviceRequest(locationUid);

                ZalnovelActivity zalnovelActivity = mHost.activity;
                DatabaseManager databaseManager = DatabaseManager.getInstance(zalnovelActivity);

                if (!databaseManager.queryDevices(request).isEmpty()) {
                    try {
                        cache.applyDeviceAction(zalnovelActivity, mHost.device.uid, mHost.device.thermostatMode);
                        // Set only when the thermostat action did not throw; after a caught
                        // failure the flag keeps its old value.
                        mHost.device.thermostatAutomatic = true;
                    } catch (DeviceManager.UnknownErrorException | com.sylemex.sentiolibrary.managers.DeviceManager.DeviceNotConnectedToInternetException | DeviceManager.DeviceNotExistsException | ReservationManager.ReservationNotExistException | com.sylemex.sentiolibrary.managers.DeviceManager.DeviceActionNotAllowedException | com.sylemex.sentiolibrary.managers.DeviceManager.ActiveBrainNotAvailableException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // On success the presenter's device is replaced by the one enableRemote
                        // returns; after a caught failure the old device stays.
                        mHost.device = cache.enableRemote(zalnovelActivity, mHost.device);
                    } catch (GPIOrderManager.UnknownErrorException | DeviceManager.UnknownErrorException | LocationManager.RoomNotExistsException | BluetoothManager.BluetoothInitializationException | DeviceManager.DeviceNotExistsException | com.sylemex.sentiolibrary.managers.DeviceManager.EnableRemoteWithoutBrainException e) {
                        e.printStackTrace();
                    }
                }
                // The follow-up with code 2 is posted after either branch, whether or not a caught
                // exception occurred.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new DeviceActionRunnable5(mHost, 2));
                return;
            case 1: // passes the device's lighting triggers that have a protect event on to disableTriggers
                // A device with no triggers array is skipped, and an empty match list also skips
                // the disableTriggers call.
                if(mHost.device.triggers!=null) {
                    ArrayList<Trigger> triggersEvents = new ArrayList<>();
                    Trigger[] triggersList = mHost.device.triggers;
                    for(Trigger t : triggersList) {
                        // A match needs a protect event and a LIGHTING action device type; equals
                        // is called on the constant, so a null deviceType simply does not match.
                        if(t.protectEvent != null && Device.DeviceType.LIGHTING.equals(t.action.deviceType)) {
                            triggersEvents.add(t);
                        }
                    }
                    if(!triggersEvents.isEmpty()) {
                        mHost.deviceActions.disableTriggers(mHost.activity, triggersEvents);
                    }
                }
                return;
            case 2: // shows the device
                // The host is cast to DeviceInfoActivity and called directly, which ties this case
                // and case 3 to the UI thread.
                Device device = mHost.device;
                ((DeviceInfoActivity) mHost.host).displayDevice(device,mHost.userRole);
                return;

            case 3: //On failed device connection
                ((DeviceInfoActivity) mHost.host).dismissLoading();
                Toast.makeText(mHost.activity, R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
                return;

            case 4: // sends an order to the lock
                DeviceInfoHost host = mHost.host;

                try {
                    // A device that is not a GowayLock throws ClassCastException here, which is
                    // not among the caught exceptions.
                    GowayLock lock = (GowayLock) mHost.device;
                    GPIOrderManager.getInstance(mHost.activity).lockDoor(lock, 2, 0);
                    Handler openLockHandler = new Handler(Looper.getMainLooper());
                    // On success the follow-up with code 3 goes to DeviceInfoRunnable2 with the
                    // presenter, while the failure replies below take the host screen.
                    openLockHandler.post(new DeviceInfoRunnable2(mHost, 3));
                } catch (GPIOrderManager.UnknownErrorException e) {
                    e.printStackTrace();
                    Handler openLockHandler = new Handler(Looper.getMainLooper());
                    openLockHandler.post(new DeviceInfoTask(host, 3));
                } catch (BluetoothManager.BluetoothInitializationException e) {
                    e.printStackTrace();
                    Handler openLockHandler = new Handler(Looper.getMainLooper());
                    openLockHandler.post(new DeviceActionRunnable2(host, 1));
                } catch (GPIOrderManager.DeviceNotCalibratedException e) {
                    // The lock must be calibrated first: the same message as a device card action
                    // (DeviceActionTask9).
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new ToastRunnable(host, 0));
                } catch (GPIOrderManager.BatteryLowException | GPIOrderManager.ErrorActionLockException
                         | GPIOrderManager.DoorOpenedException | GPIOrderManager.LockerAlreadyClosedException e) {
                    // Any other refusal of the lock ends like an unknown error.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new DeviceInfoTask(host, 3));
                }
                return;

            default: //On failed device connection
                // After the failure toast, action button ONE is removed from the device card.
                DeviceInfoActivity activity = (DeviceInfoActivity) mHost.host;
                Toast.makeText(activity, R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
                activity.removeItem(DeviceCardView.ActionButtonId.ONE);
        }
    }
}
