/*
 * Shows a device's beacon settings and writes a new transmit power to it over Bluetooth. The
 * device arrives as JSON in the "device_info" intent extra. Its type, its antenna extender and the
 * caller's rights decide which controls updateViews shows. The small, medium and large power
 * levels come from the device itself, so a size button is checked only when the stored power
 * exactly equals one of them. setTxPower sends a BLE order, blocks the calling thread, waits for a
 * matching local broadcast, then updates and caches the device or throws after a timeout.
 */
package com.sylemex.zalnovel.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Device.AntennaSize;
import com.sylemex.sentiolibrary.models.Device.DeviceType;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.LocationPermissions;

import app.clockin.TaskRunnable;
import app.callbacks.ClickDispatcher;
import app.callbacks.ConfigCheckedChangeListener;
import app.callbacks.RadioGroupListener2;
import app.callbacks.SemaphoreInsertTask;
import app.data.User;
import app.listeners.DialogClickListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Beacon configuration of a device
 */
public class ZalnovelBeaconConfigActivity extends ZalnovelActivity
{
	public static final int NO_REQUEST                          = 0;

	/**
	 * The shown code does not use this field.
	 */
	public Handler handler;

	// Auxiliary
	public boolean       locationGranted = false;
	
	public Device device;
	public TextView extenderValue = null;
	public TextView txPowerValue = null;
	public SegmentedGroup  beaconSizeGroup = null;
	public RadioButton smallButton = null, mediumButton = null, largeButton = null;
	public Switch beaconSwitch = null;
	public LinearLayout frequencyLayout = null;
	public RadioButton increaseFrequencyButton = null, decreaseFrequencyButton = null;
	public TextView frequencyValue = null;
	public SegmentedGroup frequencyGroup = null;
	/**
	 * Shown as the frequency value whenever the frequency layout is visible; it is not read from
	 * the device.
	 */
	public int defaultFrequency = 1000;
	public final TaskRunnable updateRunnable = new TaskRunnable(6, this);
	/**
	 * Placeholder levels, replaced in onCreate by the device's own values for each antenna size,
	 * which also depend on whether the extender is on.
	 */
	public int smallTxPower = 100; 
	public int mediumTxPower = 164; 
	public int largeTxPower = 255;
	public LocationPermissions permission;

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_beacon_config);
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.configuration));
		}	
		
		// The permission set is derived from the location's permission type; updateViews reads its
		// showTxPower flag.
		permission = LocationPermissions.fromPermissionType(Location.getPermissionTypeLocation(this));
		
		// Device information
		try
		{
			// Get device info
			device = Device.parseJSON(new JSONObject(getIntent().getStringExtra("device_info")));
			
			// Setup TxPower ranges according to power 
			smallTxPower = device.getTxPowerValue(AntennaSize.SMALL, device.extender != 0);
			mediumTxPower = device.getTxPowerValue(AntennaSize.MEDIUM, device.extender != 0);
			largeTxPower = device.getTxPowerValue(AntennaSize.LARGE, device.extender != 0);
		}
		catch(Exception e)
		{
			// Any failure, such as a missing extra, invalid JSON or a parse error, closes the
			// screen and returns before any view is bound, so device stays null.
			e.printStackTrace();
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// Permissions
		locationGranted = User.isSuperuser(this);
				
		// Views
		beaconSwitch = (Switch) findViewById(R.id.swBeacon);
		extenderValue = (TextView) findViewById(R.id.tvExtenderValue);
		beaconSizeGroup = (SegmentedGroup) findViewById(R.id.segBeaconSize);
		smallButton = (RadioButton) findViewById(R.id.btnSmall);
		mediumButton = (RadioButton) findViewById(R.id.btnMedium);
		largeButton = (RadioButton) findViewById(R.id.btnLarge);
		txPowerValue = (TextView) findViewById(R.id.tvTxPowerValue);
		frequencyLayout = (LinearLayout) findViewById(R.id.linlaFrequency);
		increaseFrequencyButton = (RadioButton) findViewById(R.id.btnIncreaseFrequency);
		decreaseFrequencyButton = (RadioButton) findViewById(R.id.btnDecreaseFrequency);
		frequencyValue = (TextView) findViewById(R.id.tvFrequency);
		frequencyGroup = (SegmentedGroup) findViewById(R.id.segFrequency);
		
		// Update views
		updateViews();
		
		// Beacon switch
		beaconSwitch.setOnCheckedChangeListener(new ConfigCheckedChangeListener(4, this));
		
		// Beacon size
		beaconSizeGroup.setOnCheckedChangeListener(new RadioGroupListener2(1, this));

		// Tx power
		txPowerValue.setOnClickListener(new DialogClickListener(10, this));
		
		// Beacon extender and frequency
		if (locationGranted)
		{
			extenderValue.setOnClickListener(new ClickDispatcher(5, this));	
			
			SemaphoreInsertTask incDecFreqListener = new SemaphoreInsertTask(3, this);
			increaseFrequencyButton.setOnClickListener(incDecFreqListener);
			decreaseFrequencyButton.setOnClickListener(incDecFreqListener);
		}		
	}
	
	public final void updateViews() 
	{
		// Beacon
		if (!locationGranted || device.type == DeviceType.ACCESS_DOOR || device.type == DeviceType.MOVEMENT_SAFE_ACCESS)
		{
			beaconSwitch.setVisibility(View.GONE);
		}
		else
		{
			beaconSwitch.setVisibility(View.VISIBLE);
		}
		// The checked state is set even when the switch is hidden, so it always matches the
		// device.
		beaconSwitch.setChecked(device.beacon);	
		
		// Antenna extender
		if (device.extender != 0)
		{
			extenderValue.setText(R.string.enabled);
		}
		else
		{
			extenderValue.setText(R.string.disabled);
		}
		
		// Beacon size
		if (device.txpower == smallTxPower)
		{
			smallButton.setChecked(true);
			mediumButton.setChecked(false);
			largeButton.setChecked(false);
		}
		else if (device.txpower == mediumTxPower)
		{
			smallButton.setChecked(false);
			mediumButton.setChecked(true);
			largeButton.setChecked(false);
		}
		else if (device.txpower == largeTxPower)
		{
			smallButton.setChecked(false);
			mediumButton.setChecked(false);
			largeButton.setChecked(true);
		}
		else
		{
			smallButton.setChecked(false);
			mediumButton.setChecked(false);
			largeButton.setChecked(false);
		}
		
		// Tx power value
		if (locationGranted || permission.showTxPower)
		{
			txPowerValue.setVisibility(View.VISIBLE);
			txPowerValue.setText(Integer.toString(device.txpower));
			findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.ivArrow).setVisibility(View.GONE);
			txPowerValue.setVisibility(View.GONE);
		}
		
		// Frequency
		if (locationGranted)
		{
			frequencyLayout.setVisibility(View.VISIBLE);
			frequencyValue.setText(String.valueOf(defaultFrequency));
		}
		else
		{
			frequencyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) 
	{
		finish();	
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Blocks the calling thread for up to 30 seconds, so calling it on the UI thread would freeze
	 * the screen for that long. It returns normally only when a finished broadcast arrives within
	 * that time with a status other than 999.
	 */
	public final void setTxPower(final int txpower, final boolean extender) throws FailureDeviceActionException 
	{
		// 999 is the "no answer" sentinel. It is a one-element array so the receiver can write it
		// and both sides can lock on the same object.
		final int[] result = {999};
		
		// Bluetooth
	    final Device targetDevice = device;
		BleOrderSession bleOrder = new BleOrderSession(this);
    	bleOrder.orderType = 2;
    	bleOrder.action = 9; 
    	// The BLE connect timeout is 20 seconds, shorter than the 30-second wait below, so a
    	// failed connection can report before this method gives up.
    	bleOrder.connectTimeout = TimeUnit.SECONDS.toMillis(20);
    	final int code = extender ? 1 : 2;
    	// The code goes in the upper 16 bits and the power in the lower 16, written big-endian
    	// (ByteBuffer's default). For example, extender on with power 164 gives (1 << 16) | 164 =
    	// 0x000100A4, sent as bytes 00 01 00 A4. A power above 0xFFFF would spill into the code
    	// bits.
    	byte[] sentBytes = ByteBuffer.allocate(4).putInt((code << 16) | txpower).array();
        bleOrder.data = sentBytes;
	    // The returned action string is also the broadcast action the receiver below is registered
	    // for.
	    String action = targetDevice.sendBleOrder(bleOrder);
	    
	    // Register for the results 
	    final BroadcastReceiver receiver = new BroadcastReceiver() 
		{
			@Override
			public final void onReceive(Context context, Intent intent) 
			{
				// Check responses
			    if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action"))) 
			    {
			    	// Unregister the Receiver
			    	lbm.unregisterReceiver(this);
			    	
			    	// Get data
			        int status = intent.getIntExtra("status", 999);
			        // Any status other than the sentinel counts as an answer. The local device
			        // record is updated, cached, and the two changed fields are pushed through the
			        // API before the waiting thread is woken.
			        if (status != 999)
			        {
			        	device.extender = extender ? 1 : 0;
			        	device.txpower = txpower;
			        	device.cache(ZalnovelBeaconConfigActivity.this);
			        	device.apiUpdate(ZalnovelBeaconConfigActivity.this, "tx_power", "extender");
			        }
			        
			        // Wake to the client
			        synchronized(result)
			        {
			        	result[0] = status;
			            result.notify();
			        }
			    }
			}
		};
	    this.lbm.registerReceiver(receiver, new IntentFilter(action));
	    
	    // Wait for answer (thread blocked)
		synchronized(result)
		{
			try
			{
	            // An interrupt ends the wait early and is only logged; the sentinel check below
	            // still decides whether the call fails.
	            result.wait(TimeUnit.SECONDS.toMillis(30));
			} 
			catch (InterruptedException e){ e.printStackTrace(); }
			
            // Timeout
			if (result[0] == 999)
			{
				// On timeout the receiver is removed here, because it never reached its own
				// unregister call.
				lbm.unregisterReceiver(receiver);
				throw new FailureDeviceActionException("Failed to set txpower");
			}
		}
	}
}
