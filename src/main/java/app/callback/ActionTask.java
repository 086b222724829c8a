/*
 * Runs one deferred action chosen by kind, casting the three Object fields to the types that
 * action needs. Kind 0 opens a Bluetooth connection, kind 1 writes a device's entry access modes,
 * kind 2 forwards a device uid and a datetime to an NFC screen, kind 3 starts loading a map, and
 * any other kind resets a room's picture. The constructor only stores values, so all type checking
 * happens inside run(). A caller must pass objects matching the chosen kind, or a cast throws
 * ClassCastException.
 */
package app.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import app.bluetooth.BluetoothApi;
import app.callbacks.DevicePresenter;
import app.callbacks.DeviceSettingsTask;
import app.callbacks.DeviceSettingsTask2;
import app.callbacks.ConnectionTarget;
import app.data.PacketQueryResult;
import app.devices.DeviceController;
import app.location.BitmapLoader;
import app.location.LocationSettingsMapCallback;
import app.location.RoomCustomizationPresenter;
import app.utilities.AppUtils;

import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.zalnovel.extra.NFCDeviceUpdateActivity;
import com.sylemex.zalnovel.location.LocationSettingsActivity;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.LocationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Room;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on the
 * objects handed to the constructor.
 */
public final class ActionTask implements Runnable
{
    /**
     * The object the action works on or reads its collaborators from; its required type depends on
     * kind.
     */
    public final Object target;
    /**
     * The first and second arguments of the action, typed by kind as well, for example a
     * BeaconDevice and a BleCommandSession for kind 0.
     */
    public final Object first;
    public final Object second;
    /**
     * Selects the action in run(): 0 to 3 pick a specific case, and every other value, negatives
     * included, falls through to the room reset in default.
     */
    public final int kind;

    @SuppressWarnings("unused")
    public ActionTask(
        Object target, Object first, Object second, int kind)
    {
        this.kind   = kind;
        this.target = target;
        this.first  = first;
        this.second = second;
    }

    @Override
    public void run()
    {
        Object firstArg = first;
        Object secondArg = second;
        Object targetArg = target;

        switch (kind)
        {

            case 0:

                // The manager supplies both the Bluetooth API instance and the Context used for
                // the connect call.
                final BluetoothManager bm = (BluetoothManager)targetArg;
                final BeaconDevice bd = (BeaconDevice)firstArg;
                final BleCommandSession tgs = (BleCommandSession)secondArg;
                final BluetoothApi api = bm.service;
                // Connects to the beacon by its address and passes the session's bluetoothId along
                // with it.
                api.connect(bm.context, bd.getAddress(), tgs.bluetoothId);
                break;

            case 1:

                // Case 1 saves the entry ("arrive") access modes, vehicle then walk, then saves and
                // shows the device that comes back.
                DevicePresenter dp = (DevicePresenter)targetArg;
                Device.AccessMode from = (Device.AccessMode)firstArg;
                Device.AccessMode to   = (Device.AccessMode)secondArg;
                // The activity is used below as a ZalnovelActivity, as a Context and as the target
                // of DeviceSettingsTask2, so it must be all three.
                ConnectionTarget view = dp.activity;
                try
                {
                    // Sends the current device's uid with both modes; on success the returned
                    // device replaces the one the presenter held.
                    final Device deviceWithUID = dp.callbacks.setAccessEntry(
                        (ZalnovelActivity)view, dp.device.uid, from, to);
                    final DatabaseManager db = DatabaseManager.getInstance
                        ((Context)view);
                    db.saveDevice(deviceWithUID);
                    dp.setDevice(deviceWithUID);
                }
                catch (final LocationManager.RoomNotExistsException ex)
                {
                    ex.printStackTrace();
                    // A missing room re-applies the device the presenter already held, so its old
                    // access modes stay in place.
                    dp.setDevice(dp.device);
                }
                catch (final com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException ex)
                {
                    ex.printStackTrace();
                    // A device that no longer exists has its local data removed instead of being
                    // shown again.
                    dp.deleteDeviceData();
                }
                catch (final DeviceManager.EnableRemoteWithoutBrainException ex)
                {
                    ex.printStackTrace();
                    dp.setDevice(dp.device);
                }
                catch (final com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException ex)
                {
                    ex.printStackTrace();
                    // A Handler on the main looper makes DeviceSettingsTask2 run on the main
                    // thread, whichever thread runs this case; the presenter then keeps its old
                    // device, as in the other recoverable cases.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DeviceSettingsTask2(view, 5));
                    dp.setDevice(dp.device);
                }
                break;

            case 2:

                final DeviceController dc = (DeviceController)targetArg;
                final Device device = (Device)firstArg;
                final PacketQueryResult qr = (PacketQueryResult)secondArg;
                // The controller's host must be an NFCDeviceUpdateActivity for this action.
                final NFCDeviceUpdateActivity nfcActivity = (NFCDeviceUpdateActivity)dc.host;
                nfcActivity.updateDevice(device.uid, qr.datetime);
                break;

            case 3:

                final LocationSettingsActivity settingsActivity = (LocationSettingsActivity)targetArg;
                final SupportMapFragment mapFragment = (SupportMapFragment)firstArg;
                final Location l = (Location)secondArg;
                // The callback holds the activity and the location, and getMapAsync calls it once
                // the map is ready, so nothing here waits.
                final LocationSettingsMapCallback mapCallback = new LocationSettingsMapCallback(settingsActivity, l);
                mapFragment.getMapAsync(mapCallback);
                break;

            default:

                // Here target, first and second are a BitmapLoader, a Room and a Context.
                final BitmapLoader bl = (BitmapLoader)targetArg;
                final Room room = (Room)firstArg;
                final Context context = (Context)secondArg;
                // Both picture fields are cleared before save, so the stored room no longer refers
                // to a custom image.
                room.lastPicture = null;
                room.background = null;
                room.save(context);
                // The loader's callback must be a RoomCustomizationPresenter; it gets the saved
                // room first and the decoded bitmap second.
                final RoomCustomizationPresenter presenter = (RoomCustomizationPresenter)bl.callback;
                presenter.updateRoom(room);
                // Decodes, on the current thread, the drawable resource that AppUtils picks for
                // this room.
                final Bitmap b = BitmapFactory.decodeResource(
                    context.getResources(), AppUtils.getRoomBackgroundRes(room));
                presenter.showBitmap(b);
                break;

        }
    }
}
