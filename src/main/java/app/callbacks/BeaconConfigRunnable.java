/*
 * Toggles the beacon flag of the device on the beacon configuration screen, or refreshes that
 * screen, depending on mode. Mode 0 does the Bluetooth and server work, then posts ActionTask 11
 * on success or TaskRunner 5 on a listed failure to the main looper. Any other mode shows an
 * "updated" toast, hides the progress dialog and redraws the views, so it must run on the main
 * thread.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.actions.ActionTask;
import app.background.TaskRunner;
import app.device.UnsupportedDevice;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.devices.ZalnovelBeaconConfigActivity;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.devices.GowayLock;

public final class BeaconConfigRunnable implements Runnable
{
    public final ProgressDialog dialog;
    public final ZalnovelBeaconConfigActivity activity;
    /**
     * 0 selects the device work and every other value the screen refresh.
     */
    public final int mode;

    public BeaconConfigRunnable(final ZalnovelBeaconConfigActivity owner, final ProgressDialog dialog, final int mode)
    {
        this.mode = mode;
        this.activity = owner;
        this.dialog = dialog;
    }
    
    @Override
    public void run()
    {
        switch (this.mode)
        {
            case 0:
            {
                final ZalnovelBeaconConfigActivity activity = this.activity;
                final ProgressDialog dialog = this.dialog;
                
                try
                {
                    final GPIOrderManager manager = GPIOrderManager.getInstance(activity);

                    final Device device = activity.device;
                    // Role 3 is sent when the device is currently a beacon, and 4 when it is not.
                    final int role = device.beacon ? 3 : 4;

                    manager.locate(device, role);

                    // A timer of zero or less is not resent. GowayLock locks always use index 3,
                    // and other devices use their own multiIndex.
                    if (device.timer > 0)
                        // Set timer
                        manager.setTimer(device, device.timer, device instanceof GowayLock
                                ? 3
                                : device.multiIndex);

                    // Toggle beacon flag
                    final UnsupportedDevice newDevice = new UnsupportedDevice();
                    // Only the uid and the flipped flag are set on this object, so a current
                    // beacon value of true is written back as false, and the result is cached
                    // locally.
                    newDevice.uid = device.uid;
                    newDevice.beacon = !device.beacon;

                    DeviceManager.getInstance(activity).updateDevice(newDevice).cache(activity);

                    new Handler(Looper.getMainLooper())
                        .post(new ActionTask(11, activity, dialog));
                }
                catch (final BluetoothManager.BluetoothInitializationException
                             | GPIOrderManager.UnknownErrorException
                             | DeviceManager.EnableRemoteWithoutBrainException
                             | com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException
                             | com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException
                             | LocationManager.RoomNotExistsException exception)
                {
                    // Any listed failure, from the locate call through the cache write, posts
                    // TaskRunner 5 instead of ActionTask 11.
                    new Handler(Looper.getMainLooper())
                            .post(new TaskRunner(5, activity, dialog));
                }

                return;
            }

            default:
                Toast.makeText(this.activity, this.activity.getResources()
                        .getString(R.string.updated), Toast.LENGTH_SHORT).show();

                // hide keeps the dialog object rather than dismissing it, so the same dialog can
                // be shown again later.
                if (this.dialog.isShowing())
                    this.dialog.hide();

                this.activity.updateViews();
        }
    }
}
