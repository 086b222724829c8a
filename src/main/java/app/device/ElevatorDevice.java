/*
 * An elevator variant of the easy-access contact device that mostly declares capability levels.
 * Battery, calibration, alerts and most contact features are off. Push button, localize, OTA
 * updates, factory reset, permission removal and device activity are on. It also sets its own
 * transmit power for the first three antenna sizes, ties NFC list updates to the firmware version,
 * and allows only its own current type.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.models.DeviceInfo.SupportLevel;

import database.CalendarUtils;

public class ElevatorDevice extends EasyAccessContactDevice {

	@Override
	public final DeviceType[] getAllowedTypes(int locationType) {
		// Returns whatever type this instance holds, so the list follows the stored type and
		// ignores locationType.
		return new DeviceType[] { type };
	}

	@Override
	public final String getDeviceName(Context ctx) {
		return ctx.getString(R.string.global_device_type_elevator);
	}

	@Override
	public final String getFunction(Context ctx) {
		return ctx.getString(R.string.global_device_type_elevator);
	}

	@Override
	public final SupportLevel supportsAccessLevels() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsDisableTimer() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsEntryExitSetting() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsAdvancedSettings() {
		return SupportLevel.SUPPORTED;
	}

	@Override
	public final int getTxPowerValue(AntennaSize size, boolean ios_rubicon) {
		// Only the first three antenna sizes have their own value here
		switch (size.ordinal()) {
		// Example: ordinal 1 returns 50 whatever ios_rubicon is; ordinal 3 or higher goes to the
		// parent, which receives both arguments.
		case 0:
			return 27;
		case 1:
			return 50;
		case 2:
			return 90;
		default:
			return super.getTxPowerValue(size, ios_rubicon);
		}
	}

	/**
	 * Of the three button styles, only the push button is supported.
	 */
	@Override
	public final SupportLevel supportsPushButton() {
		return SupportLevel.SUPPORTED;
	}

	@Override
	public final SupportLevel supportsTripleStateButton() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsDoubleStateButton() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsIconStatus() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsCalibration() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsAccelerometer() {
		return SupportLevel.NOT_SUPPORTED;
	}

	/**
	 * Battery reading and every alert override below (battery, calibration, lost signal, remaining
	 * uses) return NOT_SUPPORTED.
	 */
	@Override
	public final SupportLevel supportsBatteryRead() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsBatteryAlert() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsCalibrationAlert() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsLostSignalAlert() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsRemainingUses() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsRemainingUsesAlert() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsLocalize() {
		return SupportLevel.SUPPORTED;
	}

	@Override
	public final SupportLevel supportsOTAUpdates() {
		return SupportLevel.SUPPORTED;
	}

	@Override
	public final SupportLevel supportsFactoryReset() {
		return SupportLevel.SUPPORTED;
	}

	@Override
	public final SupportLevel supportsBleReset() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsBrainReset() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsConsumption() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsRemote() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsRemovePermissions() {
		return SupportLevel.SUPPORTED;
	}

	@Override
	public final SupportLevel supportsControlAccessDisable() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsButtonType() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsExtender() {
		return SupportLevel.NOT_SUPPORTED;
	}
	
	/**
	 * Timer and proximity change are the only settings raised to ADVANCED here, apart from NFC
	 * list updates on newer firmware.
	 */
	@Override
	public final SupportLevel supportsTimer() {
		return SupportLevel.ADVANCED;
	}
	
	@Override
	public final SupportLevel supportsGowayLockConfiguration() {
		return SupportLevel.NOT_SUPPORTED;
	}
	
	@Override
	public final SupportLevel supportsUpdateTime() {
		return SupportLevel.NOT_SUPPORTED;
	}
	
	@Override
	public final SupportLevel supportsActivityRecognitionSetting() {
		return SupportLevel.NOT_SUPPORTED;
	}
	
	@Override
	public final SupportLevel supportsMovementConfiguration() {
		return SupportLevel.NOT_SUPPORTED;
	}
	
	@Override
	public final SupportLevel supportsNotifications() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsKnockTest() {
		return SupportLevel.NOT_SUPPORTED;
	}

	@Override
	public final SupportLevel supportsProximityChange() {
		return SupportLevel.ADVANCED;
	}
	
	@Override
	public final SupportLevel supportsNFCListUpdate() {
		// Example: when compareVersions gives 0 or more for version against "4.0", the result is
		// ADVANCED; a negative result gives NOT_SUPPORTED.
		if (CalendarUtils.compareVersions(version, "4.0") >= 0)
			return SupportLevel.ADVANCED;
		else
			return SupportLevel.NOT_SUPPORTED;
	}
	
	@Override
	public final SupportLevel supportsDeviceActivity() {
		return SupportLevel.SUPPORTED;
	}
}
