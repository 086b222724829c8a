/*
 * A light variant of the easy-access contact device that allows only the EFR32 light type for any
 * location and shows light icons and its own localized name.
 */
package app.device;

import android.content.Context;

import com.sylemex.zalnovel.R;

public class Efr32LightDevice extends EasyAccessContactDevice {
	
	@Override
	public final DeviceType[] getAllowedTypes(int locationType) {
		return new DeviceType[] { DeviceType.EFR32_LIGHT };
	}

	@Override
	public final int getDeviceIcon() {
		return R.drawable.light;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final int getDeviceIconStatus(int status) {
		// Ignores status and always returns the filled icon.
		return R.drawable.light_filled;
	}

	@Override
	public final String getDeviceName(Context ctx) {
		return ctx.getString(R.string.global_device_type_light_efr32);
	}

	@Override
	public final String getFunction(Context ctx) {
		return ctx.getString(R.string.global_device_type_light_efr32);
	}
}
