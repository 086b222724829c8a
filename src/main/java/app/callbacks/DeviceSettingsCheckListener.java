/*
 * Turns a user toggle of a switch in the device settings list into a background task on the
 * settings screen's presenter, carrying the new checked state.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.sylemex.zalnovel.devices.DeviceSettingsActivity;

public final class DeviceSettingsCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final public int code;
	final public DeviceSettingsAdapter owner;

    /**
     * Constructor for this listener needs to pass a type of call
     * @param code The value of the call between the available
     */
    public DeviceSettingsCheckListener(final DeviceSettingsAdapter owner, final int code)
    {
		this.code = code;
    	this.owner = owner;
    }
	
	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked)
	{
		switch (code)
		{
			case 0:
				// isPressed is true only while the user is touching the button, so changes made in
				// code, such as when a row is bound, start no task.
				if(button.isPressed())
				{
					final DevicePresenter presenter = ((DeviceSettingsActivity) owner.host).presenter;
					new Thread(new DeviceActionRunnable4(2, presenter, isChecked)).start();
				}
				break;
		
			// Any code other than 0 runs the routine task instead.
			default:
				if(button.isPressed())
				{
					final DevicePresenter presenter = ((DeviceSettingsActivity) owner.host).presenter;
					new Thread(new DeviceRoutineTask(0, presenter, isChecked)).start();
				}
				break;
		}
	}
}
