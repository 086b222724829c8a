/*
 * Configuration screen for one movement device, looked up from the "device_uid" intent extra.
 * onCreate binds the LED and advertising switches and the frequency and timeout step buttons to
 * listener objects that each receive this activity. The step listeners also receive the text view
 * that shows their value. The public fields are reachable by those objects through that activity
 * reference. update writes the configuration on a background thread while a connecting dialog is
 * shown.
 */
package com.sylemex.zalnovel.devices;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;

import app.actions.ActionTask;
import app.callbacks.ClickHandler2;
import app.callbacks.ConfigCheckedChangeListener;
import app.callbacks.DeviceClickListener;
import app.callbacks.ToggleCheckListener2;
import app.device.MovementDevice;
import device.ui.ConnectingDialogFragment;

/**
 *  Movement device configuration
 */
public class MovementConfigActivity extends ZalnovelActivity
{
	public static final int NO_REQUEST = 0;

	public MovementDevice  device;
	public boolean         updating = false;
	public boolean         advertising = false;
	/**
	 * Starting values for frequency and timeout; onCreate does not load them from the device.
	 */
	public int             frequency = 5;
	public int             timeout = 120;
	

	@Override 
	public final void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_movement_config);
		super.onCreate(savedInstanceState);
		
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.configuration));
		}
		
		// The cast requires the uid to resolve to a MovementDevice; any other Device subtype
		// throws ClassCastException here, before any listener is attached.
		device =  (MovementDevice) Device.getDevice(this, getIntent().getStringExtra("device_uid"));
		
		// Setting up listeners
		Switch swLed = (Switch) findViewById(R.id.swEnableLED);
		swLed.setOnCheckedChangeListener(new ConfigCheckedChangeListener(3, this));
		
		Switch swAdvertise = (Switch) findViewById(R.id.swEnableAdvertisement);
		swAdvertise.setOnCheckedChangeListener(new ToggleCheckListener2(1, this));

        TextView tvFrequency = (TextView) findViewById(R.id.tvFrequency);
        RadioButton btnIncrease = (RadioButton) findViewById(R.id.btnIncrease);
        RadioButton btnDecrease = (RadioButton) findViewById(R.id.btnDecrease);
        // One listener instance is attached to both buttons, so clicks on either reach the same
        // object.
        ClickHandler2 freqListener = new ClickHandler2(0, this, tvFrequency);
        btnDecrease.setOnClickListener(freqListener);
		btnIncrease.setOnClickListener(freqListener);
		
		TextView tvTimeout = (TextView) findViewById(R.id.tvTimeout);
	    RadioButton btnIncreaseTimeout = (RadioButton) findViewById(R.id.btnIncreaseTimeout);
	    RadioButton btnDecreaseTimeout = (RadioButton) findViewById(R.id.btnDecreaseTimeout);
        DeviceClickListener timeoutListener = new DeviceClickListener(2, this, tvTimeout);
        btnDecreaseTimeout.setOnClickListener(timeoutListener);
		btnIncreaseTimeout.setOnClickListener(timeoutListener);		
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) 
	{
		// Any menu item closes the screen, not only the home arrow.
		finish();	
		return super.onOptionsItemSelected(item);
	}

	// Updates device configuration
	public void update(View v) 
	{
		ConnectingDialogFragment dialog = new ConnectingDialogFragment();
		dialog.prepare();
		dialog.show(getSupportFragmentManager(), "Loading");
		// The dialog is shown before the task starts, so it is already visible while the task runs
		// off the UI thread; the task is given the dialog instance.
		ActionTask actionTask = new ActionTask(10, this, dialog);
        Thread thread = new Thread(actionTask);
        thread.start();
	}
}
