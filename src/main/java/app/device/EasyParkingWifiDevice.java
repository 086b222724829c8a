/*
 * Variant of the easy-parking device that can be triggered: it changes the type, turns on
 * remote-related features and adds an action. Running the action first checks access policy for
 * the device's access type. It then enables the device through a remote request when remote is
 * set, or through GPIO otherwise, and finally reports the device as in location to the beacon
 * manager if one exists. Policy rejections for reservations and barriers are rethrown as the
 * library's matching device-action exceptions.
 */
package app.device;

import android.content.Context;

import app.data.User;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.exceptions.BarriersErrorDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.exceptions.ReservationErrorDeviceActionException;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import java.util.HashMap;

public class EasyParkingWifiDevice extends EasyParkingDevice
{
    public EasyParkingWifiDevice()
    {
        // Runs after the parent constructor, so these assignments replace the EFR32_EASY_PARKING
        // type set there.
        type = Device.DeviceType.EFR32_EASY_PARKING_WIFI;
        originalType = type;
    }

    @Override
    public HashMap<String, Integer> getActions(Context context)
    {
        // Superusers get a one-entry map, turns_on to code 1, built as an anonymous HashMap
        // subclass on each call. Everyone else gets the parent's behaviour, which throws
        // UnsupportedOperationException.
        if(User.isSuperuser(context))
        {
            return new HashMap<String, Integer>()
            {{
               put(context.getString(R.string.turns_on), 1);
            }};
        }
        else
        {
            return super.getActions(context);
        }
    }

    @Override
    public void executeAction(Context context) throws FailureDeviceActionException
    {
        try
        {
            PolicyDeviceActionManager deviceActionManager = PolicyDeviceActionManager.getInstance(context);
            // Policy is checked before anything is sent; a reservation or barrier restriction
            // raised here stops the action and is translated in the catches below.
            deviceActionManager.enforcePolicy(this, accessType.code);
            // remote picks the path: a remote enable request with arguments 1 and true, or a local
            // GPIO enable with false.
            if(remote)
            {
                sendEnableRequest(context, 1, true);
            }
            else
            {
                enableViaGpio(context, false);
            }
            BeaconManager beaconManager = BeaconManager.getInstance(context);
            // The beacon notification happens only when enabling returned without throwing, and is
            // skipped when getInstance gives null.
            if(beaconManager != null)
            {
                beaconManager.onDeviceInLocation(this);
            }
        }
        catch (PolicyDeviceActionManager.ReservationRestrictionInflictedException e)
        {
            throw new ReservationErrorDeviceActionException(e);
        }
        catch (PolicyDeviceActionManager.BarrierRestrictionInflictedException e)
        {
            // Unlike the reservation case, the barrier exception passes on its cause rather than
            // itself.
            throw new BarriersErrorDeviceActionException(e.getCause());
        }
    }

    @Override
    public Device.DeviceType[] getAllowedTypes(int index)
    {
        // The index argument is ignored; only the Wi-Fi easy-parking type is allowed.
        return new Device.DeviceType[]
        {
            Device.DeviceType.EFR32_EASY_PARKING_WIFI
        };
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemote()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLostSignalAlert()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBleReset()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsBrainReset()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsRemoteOTAUpdates()
    {
        // Firmware updates are offered remotely only; local OTA updates are turned off for this
        // variant below.
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsStatusInfo()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsNetworkSettings()
    {
        return DeviceInfo.SupportLevel.ADVANCED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsWifiVersion()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsLocalOTAUpdates()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public DeviceInfo.SupportLevel supportsUpdateTime()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public String getFunction(Context context)
    {
        // Uses the global device-type label instead of the parent's easy_parking string, both as
        // function and as name.
        return context.getString(R.string.global_device_type_easy_parking);
    }

    @Override
    public String getDeviceName(Context context)
    {
        return context.getString(R.string.global_device_type_easy_parking);
    }

    @Override
    public DeviceInfo.SupportLevel supportsWidget()
    {
        return DeviceInfo.SupportLevel.SUPPORTED;
    }
}
