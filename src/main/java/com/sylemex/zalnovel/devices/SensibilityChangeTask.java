/*
 * Applies the chosen sensibility to the activity's device on a worker thread. It then posts
 * SuccessCallback or FailureCallback to the main looper, because both of them touch the dialog, a
 * toast and the activity. The fields are public so those callbacks can read the level, the dialog
 * and the activity through this task.
 */
package com.sylemex.zalnovel.devices;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;

import device.ui.ConnectingDialogFragment;

public final class SensibilityChangeTask implements Runnable
{
	public final int sensibility;
	public final ConnectingDialogFragment dialog;
	public final CheckedChangeListener listener;

	public SensibilityChangeTask(CheckedChangeListener listener, int sensibility, ConnectingDialogFragment dialog)
	{
		this.listener = listener;
		this.sensibility = sensibility;
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		try
		{
			listener.activity.device.sensibilityChange(listener.activity, sensibility);
			new Handler(Looper.getMainLooper()).post(new SuccessCallback(this));
		}
		catch (FailureDeviceActionException e)
		{
			e.printStackTrace();
			new Handler(Looper.getMainLooper()).post(new FailureCallback(this));
		}
	}
}
