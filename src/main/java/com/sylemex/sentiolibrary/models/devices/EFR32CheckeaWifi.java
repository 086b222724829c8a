/*
 * Device model for the EFR32 Checkea WiFi type: it fixes its own type, lists which features it
 * supports, and extends linking with a status step and a clock sync. After the parent link
 * succeeds, linkDevice posts a status-configuration runnable to the main thread and sends the
 * current timestamp to the device. Bluetooth setup and unknown order errors are rethrown as
 * FailureDeviceActionException.
 */
package com.sylemex.sentiolibrary.models.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.Device.DeviceType;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;

import app.device.ConfigureStatusRunnable;
import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;

public class EFR32CheckeaWifi extends EasyClockinDevice {
	
	public EFR32CheckeaWifi() {
		super();
		
		// Both fields get the same value, so the device starts as its own original type.
		type = DeviceType.EFR32_CHECKEA_WIFI;
		originalType = DeviceType.EFR32_CHECKEA_WIFI;
	}
	
	@Override
	public final DeviceType[] getAllowedTypes(int sdk) {
		// The sdk argument is ignored; the result is always this single type.
		return new DeviceType[] {
                DeviceType.EFR32_CHECKEA_WIFI
        };
	}

    @Override
    public final SupportLevel supportsBleReset() {
        return SupportLevel.ADVANCED;
    }
	@Override
	public final SupportLevel supportsBrainReset() {
		return SupportLevel.ADVANCED;
	}
	@Override
	public final SupportLevel supportsClockins() {
		return SupportLevel.SUPPORTED;
	}
	@Override
	public final SupportLevel supportsLocalOTAUpdates() {
		return SupportLevel.NOT_SUPPORTED;
	}
	@Override
	public final SupportLevel supportsNFCListUpdate() {
		return SupportLevel.SUPPORTED;
	}
	@Override
	public final SupportLevel supportsNetworkSettings() {
		return SupportLevel.ADVANCED;
	}
	@Override
	public final SupportLevel supportsRemote() {
		return SupportLevel.SUPPORTED;
	}
	@Override
	public final SupportLevel supportsRemoteOTAUpdates() {
		return SupportLevel.SUPPORTED;
	}
	@Override
	public final SupportLevel supportsStatusInfo() {
		return SupportLevel.SUPPORTED;
	}
	@Override
	public final SupportLevel supportsUpdateTime() {
		return SupportLevel.NOT_SUPPORTED;
	}
	@Override
	public final SupportLevel supportsWidget() {
		return SupportLevel.SUPPORTED;
	}
    @Override
    public final SupportLevel supportsWifiVersion() {
        return SupportLevel.SUPPORTED;
    }
	
	@Override
	public final void linkDevice(Context context, ConnectingDialogFragment dialog, int sdk) throws FailureDeviceActionException {
		super.linkDevice(context, dialog, sdk);
		
		try {
			// Posting through a Handler on the main Looper runs the runnable on the UI thread,
			// whatever thread calls linkDevice.
			new Handler(Looper.getMainLooper()).post(new ConfigureStatusRunnable(context, dialog, 0));
			
			long epoch = CalendarUtils.getCurrentTimestamp();
			// The cast keeps only the low 32 bits of the long, so a timestamp above
			// Integer.MAX_VALUE reaches setTime truncated.
			GPIOrderManager.getInstance(context).setTime(this, (int) epoch);
		} catch (BluetoothManager.BluetoothInitializationException | GPIOrderManager.UnknownErrorException e) {
			e.printStackTrace();
			// Callers only handle FailureDeviceActionException; the original exception travels
			// inside it as the argument.
			throw new FailureDeviceActionException(e);
		}
	}
	
	public static class TimeNotConfiguredException extends FailureDeviceActionException {
		protected TimeNotConfiguredException() {
			super((String) null);
		}
	}
	
}
