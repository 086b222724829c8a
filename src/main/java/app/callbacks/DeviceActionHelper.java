/*
 * Relinks or unlinks a device through the host, which must be a DeviceSetupPresenter whose
 * activity is a ZalnovelActivity; any other host fails on the cast. Exceptions from the device and
 * manager calls are passed on to the caller.
 */
package app.callbacks;

import app.device.BrainDevice;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device;
import device.ui.ConnectingDialogFragment;

public final class DeviceActionHelper {

    public final MarkerInterface host;

    public DeviceActionHelper(MarkerInterface host) {
        this.host = host;
    }

    public final void relinkDevice(Device device, ConnectingDialogFragment loadingState) throws FailureDeviceActionException {
        final ZalnovelActivity zalnovelActivity = (ZalnovelActivity) ((DeviceSetupPresenter)this.host).activity;
        // The index is read before the cached entry is deleted and is then handed to linkDevice,
        // so the value used is the one captured before deletion.
        final int descIndex = device.getDescIndex(zalnovelActivity);
        device.deleteFromCache(zalnovelActivity);
        device.linkDevice((ZalnovelActivity) ((DeviceSetupPresenter)this.host).activity, loadingState, descIndex);
    }

    public final void unlinkDevice(Device device) throws DeviceManager.DeviceNotExistsException, DeviceManager.UnknownErrorException {
        final com.sylemex.sentiolibrary.managers.DeviceManager newDeviceManager = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance((ZalnovelActivity) ((DeviceSetupPresenter)this.host).activity);

        // Brain devices use their own unlink call; every other device goes through unlinkDevice.
        if (device instanceof BrainDevice) {
            newDeviceManager.unlinkBrain(device.uid);
        }
        else
        {
            newDeviceManager.unlinkDevice(device.uid);
        }
    }
}
