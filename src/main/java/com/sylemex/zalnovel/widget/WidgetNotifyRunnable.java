/*
 * Dispatches on code when run: 0 passes the presenter to runConfigurationNotify, and any other
 * code casts the argument to Context and shows the lock-physically-open toast.
 */
package com.sylemex.zalnovel.widget;

import android.content.Context;

public final class WidgetNotifyRunnable implements Runnable {

	public final int code;
	public final Object argument;

	public WidgetNotifyRunnable(int code, Object argument) {
		this.code = code;
		this.argument = argument;
	}

	@Override
	public final void run() {

		switch (code) {

			case 0:
				DeviceWidgetConfigurationPresenter.runConfigurationNotify((DeviceWidgetConfigurationPresenter) argument);
				break;

			default:
				DeviceWidgetLargeProvider.showLockPhysicallyOpenToast((Context) argument);
				break;

		}

	}

}
