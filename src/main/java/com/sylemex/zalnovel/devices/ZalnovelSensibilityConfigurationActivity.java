/*
 * Shows the device's current sensibility, passed in the "device_info" extra, and lets the user
 * pick a new one through a segmented radio group whose listener performs the change. While open,
 * it binds to the Bluetooth service when the phone has an adapter and closes itself if Bluetooth
 * is off.
 */
package com.sylemex.zalnovel.devices;

import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import app.bluetooth.BluetoothApi;

import com.sylemex.everoulibrary.bluetooth.BluetoothServices;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.models.Device;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * Activity to set the sensibility of Device.
 */

public class ZalnovelSensibilityConfigurationActivity extends ZalnovelActivity
{
	/**
	 * Once bound, reads the BluetoothApi from the binder and finishes the activity when Bluetooth
	 * is disabled.
	 */
	public final ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			BluetoothApi api = ((BluetoothServices) binder).api;

			if (!api.isBluetoothEnabled())
				finish();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};
	public Device device;
	/**
	 * Set only right after bindService, so onDestroy unbinds only when a bind was made; unbinding
	 * a connection that was never bound throws.
	 */
	private boolean serviceBound;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensibiliy_configuration);

		BluetoothManager bradapter = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

		if (bradapter.getAdapter() != null)
		{
			Intent bindIntent = new Intent(this, BluetoothServices.serviceClass);
			bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}
		
		TextView sensibilityText = findViewById(R.id.tvSensibility);
		
		device = getIntent().getParcelableExtra("device_info");
		
		// Maps the stored level back to a label, matching the values CheckedChangeListener sends:
		// 1 is max, 8 medium, 16 min and 0 disabled. Any other value leaves the text as the layout
		// set it.
		if(device.sensibility == 1.0) sensibilityText.setText(getString(R.string.max));
		else if(device.sensibility == 8.0) sensibilityText.setText(getString(R.string.medium));
		else if(device.sensibility == 16.0) sensibilityText.setText(getString(R.string.min));
		else if(device.sensibility == 0.0) sensibilityText.setText(getString(R.string.disabled));

		SegmentedGroup radio = findViewById(R.id.segSensibility);
		
		radio.setOnCheckedChangeListener(new CheckedChangeListener(this));
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		if (serviceBound)
		{
			serviceBound = false;
			unbindService(serviceConnection);
		}
	}
}
