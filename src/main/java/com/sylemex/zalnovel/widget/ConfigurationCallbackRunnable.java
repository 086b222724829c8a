/*
 * Maps an int code to one call when run, so a single runnable type can be posted to a Handler.
 * Codes 0 and 1 run the presenter's configuration callback and update, and any other code shows
 * the not-calibrated toast.
 */
package com.sylemex.zalnovel.widget;

import android.content.Context;

public final class ConfigurationCallbackRunnable implements Runnable {

	public final int code;
	public final Object argument;

	public ConfigurationCallbackRunnable(int code, Object argument) {
		this.code = code;
		this.argument = argument;
	}

	@Override
	public final void run() {

		// The argument must match the code: a presenter for 0 and 1, a Context otherwise, or the
		// cast throws ClassCastException.
		switch (code) {

			case 0:
				DeviceWidgetConfigurationPresenter.runConfigurationCallback((DeviceWidgetConfigurationPresenter) argument);
				break;

			case 1:
				DeviceWidgetConfigurationPresenter.runConfigurationUpdate((DeviceWidgetConfigurationPresenter) argument);
				break;

			default:
				DeviceWidgetLargeProvider.showDeviceNotCalibratedToast((Context) argument);
				break;

		}

	}

}
