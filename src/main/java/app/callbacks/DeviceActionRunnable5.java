/*
 * Performs one device-info step against a DeviceInfoPresenter, chosen by an integer code. The
 * steps are redisplaying the device, reading a plug's state over BLE, finishing loading, or
 * turning an access-door device into a garage entry. Steps that do I/O hand follow-up work to the
 * main looper through a Handler. That follow-up is either a DeviceActionRunnable3 or a new
 * instance of this class with code -1. Code -1 lands in the default branch, which dismisses
 * loading and shows an unknown-error toast.
 */
package app.callbacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.DeviceInfoActivity;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import app.device.Plug30Device;

public final class DeviceActionRunnable5 implements Runnable {
    /**
     * Selects the branch in run(). Codes 0 and 2 behave the same, and any code outside 0 to 4,
     * such as -1, reaches the error branch.
     */
    public final int action;
    public final DeviceInfoPresenter target;

    public DeviceActionRunnable5(DeviceInfoPresenter devicePresenter2, int i) {
        this.action = i;
        this.target = devicePresenter2;
    }

    @Override
    public void run() {
        int action = this.action;

        DeviceInfoPresenter target = this.target;

        switch (action) {
            case 0: {
                ((DeviceInfoActivity) target.host).displayDevice(target.device, target.userRole);
                return;
            }
            case 1: {
                // A failed BLE read is not rethrown. The device is flagged isUndefined instead, so
                // the display step posted below still runs.
                try {
                    ((Plug30Device) target.device).readStateViaBle(target.activity);
                } catch (FailureDeviceActionException genericCrcAssignFailure) {
                    genericCrcAssignFailure.printStackTrace();
                    target.device.isUndefined = true;
                }
                // Posting to the main looper makes DeviceActionRunnable3 run on the UI thread,
                // whichever thread performed the read.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new DeviceActionRunnable3(target, 0));
                return;
            }
            case 2: {
                ((DeviceInfoActivity) target.host).displayDevice(target.device, target.userRole);
                return;
            }
            case 3: {
                DeviceInfoActivity activity = (DeviceInfoActivity) target.host;
                activity.dismissLoading();
                activity.setupAdapter();
                return;
            }
            case 4: {
                Context context = target.activity;
                String accessDoor = context.getString(R.string.access_door);
                String easyParking = context.getString(R.string.easy_parking);
                DeviceUidParams locationUidRequest = new DeviceUidParams(target);
                // Swaps the access-door label in the description for the easy-parking one. A
                // description without the access-door text is sent unchanged.
                locationUidRequest.desc = target.device.desc.replace(accessDoor, easyParking);
                // Garage settings: entry by vehicle and on foot both ask, and exit by either is
                // NONE.
                locationUidRequest.accessType = Device.AccessType.GARAGE;
                locationUidRequest.accessEntryVehicle = Device.AccessMode.ASK;
                locationUidRequest.accessExitVehicle = Device.AccessMode.NONE;
                locationUidRequest.accessEntryWalk = Device.AccessMode.ASK;
                locationUidRequest.accessExitWalk = Device.AccessMode.NONE;
                try {
                    // The device returned by the update is saved to the local database, then the
                    // presenter refreshes. Neither happens if updateDevice throws.
                    Device result = DeviceManager.getInstance(context).updateDevice(locationUidRequest);

                    DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                    databaseManager.saveDevice(result);
                    target.refresh();
                } catch (DeviceManager.UnknownErrorException | LocationManager.RoomNotExistsException | DeviceManager.DeviceNotExistsException | DeviceManager.EnableRemoteWithoutBrainException exception) {
                    exception.printStackTrace();
                    // Any of the listed failures posts a -1 instance to the main looper, so the
                    // toast and dismissLoading in the default branch run on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new DeviceActionRunnable5(target, -1));
                }
                return;
            }
            default: {
                DeviceInfoActivity activity = (DeviceInfoActivity) target.host;
                activity.dismissLoading();
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
