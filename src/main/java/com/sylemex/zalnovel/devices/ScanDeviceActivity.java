/*
 * Screen that searches for a nearby device while a pulsing Bluetooth icon and status text show
 * progress. A DeviceLinker created in onCreate does the scanning and calls back into the show and
 * stop methods, which switch the icon between its active tint (blue_icon) and its idle tint
 * (blue_actionbar). When a device is found, startDeviceOta stops the scan, broadcasts an update
 * and opens the OTA screen for a result. Any result that comes back is passed to this activity's
 * own caller, and the activity then finishes.
 */
package com.sylemex.zalnovel.devices;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ota.ZalnovelDeviceOTA;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.activities.BluetoothBaseActivity;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.models.Device.DeviceType;

import app.callbacks.DeviceLinker;
import app.callbacks.DialogClickListener7;
import app.callbacks.ScanDeviceContext;
import app.tasks3.InvitationsLoadTask;

/**
 * Scans for nearby devices.
 */
public class ScanDeviceActivity extends ZalnovelActivity implements ScanDeviceContext
{
	public static final int NO_REQUEST = 0;
	public TextView          discoveryDescription;
	public ImageView         bluetoothIcon;
	public TextView          description;
	public View              refreshButton;
	public DeviceLinker      scanner;

	/**
	 * Whatever request produced the result, including the OTA launch with code 20002, its code and
	 * intent are passed on unchanged to this activity's caller and the scan screen closes.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		setResult(resultCode, intent);
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);

		// Views
		bluetoothIcon = (ImageView) findViewById(R.id.ivBluetoothScan);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.listening);
		discoveryDescription = (TextView) findViewById(R.id.tvDiscoveryDescription);
		description = (TextView) findViewById(R.id.tvDescription);
		refreshButton = findViewById(R.id.btnRefresh);

		// The linker is given this activity, which is the ScanDeviceContext it reports to; every
		// show and stop method below depends on the views assigned above.
		scanner = new DeviceLinker(this);

		// Start listening animation
		bluetoothIcon.setAnimation(animation);
		bluetoothIcon.startAnimation(animation);
	}

	@Override
	public final void onDestroy() 
	{
		super.onDestroy();

		// Send stop scan order
		Intent intent = new Intent("ZalnovelBluetoothScan.Order");
		// lbm is the local broadcast manager inherited from ZalnovelActivity; the stop order is
		// sent after super.onDestroy, while the activity is already being torn down.
		lbm.sendBroadcast(intent);
		
		// The follow-up task runs on its own thread and holds a reference to the scanner, so it
		// can keep working after this activity is gone.
		InvitationsLoadTask task = new InvitationsLoadTask(4, this.scanner);
		Thread thread = new Thread(task);
		thread.start();
	}

	@Override
	public final void onPause()
	{
		super.onPause();

		// Stop scan
		scanner.stopScan();
	}
	
	@Override
	public final void onRequestPermissionsResult(int permissionRequest, String permissions[], int[] grantResults) 
	{
		switch (permissionRequest) 
		{
			case 1: 
			{
				// If the request was cancelled, grantResults is empty and grantResults[0] throws
				// ArrayIndexOutOfBoundsException. The catch swallows it, and control falls through
				// to the default case, which hands the call to the superclass.
				try
				{
					// If request granted, scan again
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) 
						scan(null);
					// Otherwise explain the limitation
					else 
					{
						final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

						alertDialogBuilder.setTitle(getString(R.string.functionality_limited));

						alertDialogBuilder
						.setMessage(getString(R.string.functionality_limited_msg))
						.setPositiveButton(R.string.settings, new DialogClickListener7(1, this)).setNegativeButton(android.R.string.cancel, null).show();
					}
					// Returning here keeps a handled request code 1 from falling through into the
					// superclass call.
					return;
				}
				catch(IndexOutOfBoundsException | IllegalArgumentException e){}
			}
			
			default:
			{
				super.onRequestPermissionsResult(permissionRequest, permissions, grantResults);
			}
		}
		
	}

	@Override
	public final void onResume() 
	{
		super.onResume();

		// Stop scan
		BeaconManager.getInstance((BluetoothBaseActivity) this.scanner.view).stopScanning();
	}
	
	// Starts the OTA of the found device
	public static void startDeviceOta(ScanDeviceActivity activity, Intent intent)
	{		
		// Nothing happens unless the intent carries a "bluetooth_id" extra.
		String address = intent.getStringExtra("device_address");	
		String bluetoothId = intent.getStringExtra("bluetooth_id");	
		if (bluetoothId != null)
		{
			// Enum.valueOf throws IllegalArgumentException for an unknown name and
			// NullPointerException if "original_type" is missing.
			DeviceType originalType = DeviceType.valueOf(intent.getStringExtra("original_type"));	

			Intent result = new Intent();
			result.putExtra("device_address", address);
			result.putExtra("bluetooth_id", bluetoothId);
			result.putExtra("original_type", originalType.name());	

			// Stop scan and notify we found the device
			activity.scanner.stopScan();
			// A "result" of 0 on the update broadcast reports that the device was found.
			Intent stopIntent = new Intent("ZalnovelBluetoothScan.Update");
			stopIntent.putExtra("result", 0);
			activity.lbm.sendBroadcast(stopIntent);

			// Start the OTA
			intent.setClass(activity, ZalnovelDeviceOTA.class);
			activity.startActivityForResult(intent, 20002);
		}
	}

	public final void showWrongCategory() 
	{
		Toast toast = Toast.makeText(this, getString(R.string.error_device_wrong_category), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		// mutate gives this view its own drawable state, so the tint does not carry over to other
		// views that share the same drawable resource.
		bluetoothIcon.getDrawable().mutate().setColorFilter(getColor(R.color.blue_actionbar), Mode.SRC_ATOP);
		description.setText(getResources().getString(R.string.listening));
	}

	public final void showNotGroupable() 
	{
		Toast toast = Toast.makeText(this, getString(R.string.error_device_not_groupable), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		bluetoothIcon.getDrawable().mutate().setColorFilter(getColor(R.color.blue_actionbar), Mode.SRC_ATOP);
		description.setText(getResources().getString(R.string.listening));
	}

	/**
	 * Reverses what scan sets up: the pulsing animation stops, the icon takes the idle tint and
	 * the refresh button appears so the user can start again.
	 */
	public final void stopScanning()
	{
		bluetoothIcon.clearAnimation();
		bluetoothIcon.getDrawable().mutate().setColorFilter(getColor(R.color.blue_actionbar), Mode.SRC_ATOP);
		refreshButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The View parameter is ignored, so the permission callback can call this with null. Calling
	 * it hides the refresh button, restarts the animation and active tint, then asks the linker to
	 * start scanning again.
	 */
	public void scan(View view)
	{
		refreshButton.setVisibility(View.GONE);
		description.setText(getResources().getString(R.string.listening));

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.listening);
		bluetoothIcon.setAnimation(animation);
		bluetoothIcon.startAnimation(animation);
		bluetoothIcon.getDrawable().mutate().setColorFilter(getColor(R.color.blue_icon), Mode.SRC_ATOP);
		scanner.initFromIntent();
	}

	public final void showDeviceNotFound()
	{
		// The toast uses the application-wide queue, so it stays visible after finish closes the
		// screen.
		Toast.makeText(this, R.string.bluetooth_device_not_found, Toast.LENGTH_SHORT).show();

		//finish Activity
		finish();
	}

	public final void showWrongCategoryError() 
	{
		Toast toast = Toast.makeText(this, getString(R.string.error_device_wrong_category), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		bluetoothIcon.getDrawable().mutate().setColorFilter(getColor(R.color.blue_actionbar), Mode.SRC_ATOP);
		description.setText(getResources().getString(R.string.listening));
	}

	public final void showListening()
	{
		bluetoothIcon.getDrawable().mutate().setColorFilter(getColor(R.color.blue_icon), Mode.SRC_ATOP);
		description.setText(getString(R.string.listening));
	}
}
