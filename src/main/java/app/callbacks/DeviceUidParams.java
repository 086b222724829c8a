package app.callbacks;

import app.device.UnsupportedDevice;

/**
 * Carries only the uid of the presenter's current device.
 */
public final class DeviceUidParams extends UnsupportedDevice
{
	/**
	 * Constructor to fill local parameters
	 * @param presenter The presenter whose device uid is copied
	 */
	public DeviceUidParams(final DeviceInfoPresenter presenter)
	{
		/* Common fields */
		uid = presenter.device.uid;
	}	
}
