/*
 * Models a temperature sensor with fixed name, icon and function labels, a card row with no
 * controls, and a NOT_SUPPORTED answer for each optional feature it overrides. Reading the battery
 * and the temperature step of validation both block in the same way. Each sends a Bluetooth order,
 * registers a one-shot receiver on the filter the send returns, and waits up to thirty seconds on
 * an int array that the receiver fills with the reply status. In that array, 999 means failure.
 * Validation runs numbered phases and records progress in the caller's array, so a later call
 * starts where the previous one stopped.
 */
package app.device;

import android.view.View;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import app.bluetooth.scan.BluetoothHelpers;
import database.CalendarUtils;
import device.ui.DeviceCardViewHolder;
import broadcast.BroadcastHelper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Temperature sensor
 */
@SuppressLint("StaticFieldLeak")
public final class TemperatureDevice extends Device
{

	@Override
	public final DeviceType[] getAllowedTypes(int orderType)
	{
		// An empty array means no device type is allowed for any order type.
		return new DeviceType[0];
	}

	@Override
	public final String getDeviceName(Context context)
	{
		return context.getString(R.string.global_device_type_gobytouch);
	}

	@Override
	public final int getDeviceIcon()
	{
		return R.drawable.thermometer;
	}

	@Override
	public final int getDeviceIconStatus(int status)
	{
		// The same icon is returned whatever the status.
		return R.drawable.thermometer;
	}

	@Override
	public final String getFunction(Context context)
	{
		return context.getString(R.string.INTOUCH);
	}



	@Override
	public final void readBattery(final Context context) throws FailureDeviceActionException
	{
		// Build action
		BleOrderSession action = new BleOrderSession(context);
		action.orderType = 2;
		action.action = 6;
		// The reply is read back below as a four-byte big-endian int.
		action.data = BluetoothHelpers.encodeIntBytes(4, 0);

		// Configure receiver
		final int[] result = new int[]{999};
		// The returned string is used as the broadcast action of the filter that the reply arrives
		// on.
		String fltr = sendBleOrder(action);
		final BroadcastHelper broadcastManager = BroadcastHelper.getInstance(context);
		broadcastManager.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public final void onReceive(Context context, Intent intent)
			{
				// Broadcasts with any other action on this filter are ignored and leave the
				// receiver registered.
				if ("com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED".equals(intent.getStringExtra("action")))
				{
					broadcastManager.unregisterReceiver(this);
					// A status other than 999 means the reply carries data. The first four decoded
					// bytes of the first string are read big-endian, so bytes 00 00 00 50 give a
					// battery value of 80.
					if (intent.getIntExtra("status", 999) != 999)
					{
						String[] data = intent.getStringArrayExtra("data");
						byte[] bytes = CalendarUtils.hexToBytes(data[0]);
						battery = ByteBuffer.wrap(bytes).getInt();
						cache(context);

						actionMobile(context, "battery");
					}
					// The status is stored on failure too, so the waiter finds 999 and throws.
					synchronized(result)
					{
						result[0] = intent.getIntExtra("status", 999);
						result.notify();
					}
				}

			}
		}, new IntentFilter(fltr));

		try{
			synchronized(result)
			{
				// If no reply arrives within thirty seconds, result[0] is still 999 and the call
				// fails.
				result.wait(TimeUnit.SECONDS.toMillis(30));
				if (result[0] == 999) throw new FailureDeviceActionException("Failed press button action");
			}
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
			// An interruption is reported as the same failure as a timeout.
			throw new FailureDeviceActionException("Failed press button action");
		}
	}



	/*
	    UI AND INTENT
	 */



	@Override
	public final void buildUI(Context context, RecyclerView.ViewHolder holder)
    {
    	// A plain row: description, icon and the status text; this kind has no direct controls.
    	DeviceCardViewHolder row = (DeviceCardViewHolder)holder;
    	row.description.setText(this.desc);
    	row.icon.setImageDrawable(context.getDrawable(getDeviceIconStatus(status)));
    	row.statusText.setText(getDeviceStatus(context));
    	row.statusText.setVisibility(View.VISIBLE);
    	row.toggleLayout.setVisibility(View.GONE);
    	row.firstActionButton.setVisibility(View.GONE);
    	row.secondActionButton.setVisibility(View.GONE);
    }



	/*
	        SUPPORT METHODS
	 */


    @Override
    public final DeviceInfo.SupportLevel supportsLocalOTAUpdates()
    {
        // Each of the five support queries in this group answers NOT_SUPPORTED.
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

	@Override
	public final DeviceInfo.SupportLevel supportsRemoteOTAUpdates()
    {
    	return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNetworkSettings()
    {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }

	@Override
	public final DeviceInfo.SupportLevel supportsWidget()
	{
		return DeviceInfo.SupportLevel.NOT_SUPPORTED;
	}

    @Override
    public final DeviceInfo.SupportLevel supportsWifiVersion()
    {
    	return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }



    /*
		VALIDATION
     */


	@Override
	public final boolean validate(Context context, ContentValues values, final int[] phase) throws FailureDeviceActionException
	{
		try
		{
			// No case breaks, so execution falls through from the stored phase to the end.
			// phase[0] is advanced only after a step finishes, so if a step throws, the array
			// still names that step for the next call.
			switch(phase[0])
			{
				// Pairing
				case 0:
	    			sendDialogUpdate(context, "Process pairing");
	    			enablePairing(context, true);
	    			Thread.sleep(1500);
	    			phase[0]++;

				// Reboot
				case 1:
	    			sendDialogUpdate(context, "Reboot");
	    			reboot(context);
	    			Thread.sleep(1500);
	    			phase[0]++;

	    		// Read TH
				case 2:
	    			sendDialogUpdate(context, "Temperature read");
					final int[] result = new int[]{999};
	    			BleOrderSession action = new BleOrderSession(context);
	    			action.orderType = 2;
	    			action.action = 3;
	    			// The payload is a zero int in four bytes, in ByteBuffer's default big-endian
	    			// order.
	    			action.data = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(0).array();
	    			String fltr = sendBleOrder(action);
					final BroadcastHelper broadcastManager = BroadcastHelper.getInstance(context);
					// TemperatureReceiver parses the reply, updates this device, and writes the
					// reply status into result.
					broadcastManager.registerReceiver(new TemperatureReceiver(TemperatureDevice.this, broadcastManager, result), new IntentFilter(fltr));

					synchronized(result)
					{
						try{
						// An interrupt here is swallowed, and the check below decides from
						// whatever result holds.
						result.wait(TimeUnit.SECONDS.toMillis(30));}
						catch (InterruptedException ex){
						}
						// This failure is thrown rather than returned as false, and phase[0] stays
						// at 2.
						if (result[0] == 999) throw new FailureDeviceActionException("Log TH failed");
					}
	    			
	    			Thread.sleep(1000);
	    			phase[0]++;

	    		// Accelerometer log
				case 3:
	    			sendDialogUpdate(context, "Accelerometer");
	    			generateLogAccelerometer(context);
	    			Thread.sleep(1000);
	    			phase[0]++;

	    		// Tamper button press
				case 4:
	    			sendDialogUpdate(context, "Press button tamper");
	    			pressButton(context, 1);
	    			Thread.sleep(1000);
	    			phase[0]++;

	    		// Factory reset
				case 5:
	    			sendDialogUpdate(context, "Reset factory");
	    			resetFactory(context);
	    			// After the last step phase[0] is 6, which matches no case, so a further call
	    			// returns true at once.
	    			phase[0]++;
			}
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
			// On interruption, phase[0] still names the step that was running.
			// FailureDeviceActionException is not caught and propagates to the caller.
			return false;
		}
		return true;
	}

}
