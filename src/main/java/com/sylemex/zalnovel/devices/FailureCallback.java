/*
 * Runs on the main thread after a failed sensibility change. It closes the connecting dialog if it
 * is still open, shows a failure toast and finishes the activity with RESULT_CANCELED, so the
 * caller gets no new level.
 */
package com.sylemex.zalnovel.devices;

import android.app.Activity;
import android.widget.Toast;

import com.sylemex.zalnovel.R;

public final class FailureCallback implements Runnable
{
	public final SensibilityChangeTask task;

	public FailureCallback(SensibilityChangeTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		if (task.dialog.isDialogShowing())
			task.dialog.dismiss();

		Toast.makeText(task.listener.activity, task.listener.activity.getString(R.string.failed_to_connect),
			Toast.LENGTH_SHORT).show();

		task.listener.activity.setResult(Activity.RESULT_CANCELED);

		task.listener.activity.finish();
	}
}
