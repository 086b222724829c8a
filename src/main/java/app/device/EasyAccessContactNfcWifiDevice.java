/*
 * Models the Wi-Fi variant of the easy-access contact NFC device by extending the NFC device class
 * and overriding its type, actions and capabilities. The constructor fixes both type fields to the
 * Wi-Fi type, and getAllowedTypes accepts only that type. executeAction enforces the device policy
 * first and then enables the device over one of two channels, depending on the communication
 * method. Linking runs the parent's link and then marks the device as remote. Fixed support levels
 * declare its features, and superusers get a narrowed action map.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.BarriersErrorDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.ReservationErrorDeviceActionException;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import java.util.HashMap;

import device.ui.ConnectingDialogFragment;
import android.support.v4.media.SilentErrorListener;
import app.data.User;

public class EasyAccessContactNfcWifiDevice extends EasyAccessContactNfcDevice {

    /**
     * Both type and originalType get the same constant, so a fresh instance starts with no type
     * change recorded.
     */
    public EasyAccessContactNfcWifiDevice() {
        type = Device.DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC_WIFI;
        originalType = Device.DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC_WIFI;
    }

    @Override
    public Device.DeviceType[] getAllowedTypes(int role) {
        return new Device.DeviceType[]{Device.DeviceType.EFR32_EASY_ACCESS_CONTACT_NFC_WIFI};
    }


    @Override
    public void executeAction(Context context) throws FailureDeviceActionException {
        try {
            // Policy runs before any enable call, so a policy restriction stops the action before
            // anything is sent.
            PolicyDeviceActionManager.getInstance(context).enforcePolicy(this,
                    accessType.code);
            // A communication method of 1 sends an enable request with 1 and true; any other
            // value, such as 0 or 2, falls back to enableViaGpio with false.
            if (getCommunicationMethod(context) == 1) {
                sendEnableRequest(context, 1, true);
            } else {
                enableViaGpio(context, false);
            }
        } catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException e) {
            // The whole reservation exception is wrapped, but the barrier branch below passes on
            // only its cause.
            throw new ReservationErrorDeviceActionException(e);
        } catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException e) {
            throw new BarriersErrorDeviceActionException(e.getCause());
        }
    }

    @Override
    public void linkDevice(Context context, ConnectingDialogFragment dialog, int networkMethod)
            throws FailureDeviceActionException {
        // If the parent link throws, the exception propagates before the remote flag is set or the
        // update is sent.
        super.linkDevice(context, dialog, networkMethod);
        remote = true;
        // Runs after remote is set, so the update sees the new value.
        apiUpdate(context, "remote");
    }

    @Override
    public String getDeviceName(Context context) {
        // getFunction returns the same resource string as the device name.
        return context.getString(R.string.global_device_type_easy_access_contact_nfc_wifi);
    }

    @Override
    public String getFunction(Context context) {
        return context.getString(R.string.global_device_type_easy_access_contact_nfc_wifi);
    }

    /**
     * Each capability below returns a constant level, whatever the device's state or context.
     */
    @Override
    public DeviceInfo.SupportLevel supportsLostSignalAlert() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNFCListUpdate() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNetworkSettings() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemote() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsStatusInfo() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsUpdateTime() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWifiVersion() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalOTAUpdates() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemoteOTAUpdates() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWidget() {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBleReset() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBrainReset() {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public HashMap<String, Integer> getActions(Context context) {
        HashMap<String, Integer> list;
        // The superuser map is newly built with one label mapped to 1, while everyone else gets
        // the parent's map unchanged.
        if (User.isSuperuser(context)) {
            // superusers only get the "turns on" action
            list = new HashMap<>();
            list.put(SilentErrorListener.getString(context, R.string.turns_on), 1);
        } else {
            list = super.getActions(context);
        }
        return list;
    }
}
