/*
 * Turns a choice in the sensibility radio group into a numeric level and shows a connecting dialog
 * on the configuration activity. It then hands the level and the dialog to a background
 * SensibilityChangeTask, which applies the level to the device.
 */
package com.sylemex.zalnovel.devices;

import android.widget.RadioGroup;

import com.sylemex.zalnovel.R;

import device.ui.ConnectingDialogFragment;

public final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener
{
	public final ZalnovelSensibilityConfigurationActivity activity;

	public CheckedChangeListener(ZalnovelSensibilityConfigurationActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
	{
		// Stays 0 when the checked id matches none of the three buttons.
		int sensibility = 0;

		if (checkedId == R.id.btnHigh) sensibility = 1;
		else if (checkedId == R.id.btnMedium) sensibility = 8;
		else if (checkedId == R.id.btnLow) sensibility = 16;

		ConnectingDialogFragment dialog = new ConnectingDialogFragment();
		dialog.prepare();
		dialog.show(activity.getSupportFragmentManager(), "Loading");

		new Thread(new SensibilityChangeTask(this, sensibility, dialog)).start();
	}
}
