/*
 * Runs on the main thread after the device accepts the new level. It closes the connecting dialog
 * if it is open and finishes with RESULT_OK, returning the level in the "sensibility" extra.
 */
package com.sylemex.zalnovel.devices;

import android.app.Activity;
import android.content.Intent;

public final class SuccessCallback implements Runnable
{
	public final SensibilityChangeTask task;

	public SuccessCallback(SensibilityChangeTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		if (task.dialog.isDialogShowing())
			task.dialog.dismiss();

		Intent returnIntent = new Intent();
		returnIntent.putExtra("sensibility", task.sensibility);

		task.listener.activity.setResult(Activity.RESULT_OK, returnIntent);
		task.listener.activity.finish();
	}
}
