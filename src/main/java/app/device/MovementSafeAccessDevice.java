package app.device;

import android.content.Context;
import android.content.IntentFilter;

import com.sylemex.zalnovel.R;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.models.BleOrderSession;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.DeviceInfo;

import database.CalendarUtils;
import device.ui.ConnectingDialogFragment;
import broadcast.BroadcastHelper;
import app.bluetooth.scan.BluetoothHelpers;

import java.util.HashMap;

public class MovementSafeAccessDevice extends MovementDevice {

    public MovementSafeAccessDevice() {
        this.originalType = Device.DeviceType.MOVEMENT;
        this.type = Device.DeviceType.MOVEMENT_SAFE_ACCESS;
    }

    @Override
    public final HashMap<String, Integer> getEvents(Context context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getFunction(Context context) {
        return context.getString(R.string.movement_safe_access);
    }

    @Override
    public final int getDeviceIcon() {
        return R.drawable.icon_movement;
    }

    @Override
    public final void linkDevice(Context context, ConnectingDialogFragment fragment, int flag) throws FailureDeviceActionException {
        super.linkDevice(context, fragment, flag);
        // Runs only after the base link has succeeded. With no kit there are no access settings to
        // adjust and no BLE order is sent.
        Device kit = Device.getDevice(context, kitUid);
        if (kit == null)
        {
            return;
        }
        // Adjust access settings according to the kit's access type
        int ordinal = kit.accessType.ordinal();
        if (ordinal == 1)
        {
            accessType = AccessType.EXIT;
            apiUpdate(context, "access_type");
            kit.accessExitVehicle = kit.accessExitWalk = AccessMode.OPEN;
            kit.apiUpdate(context, "access_exit_vehicle", "access_exit_walk");
        }
        else if (ordinal == 5)
        {
            // The check runs against the kit's current children. The device's position in that
            // list decides whether it is entry or exit.
            if (kit.getChildrenFilteredbyType(context, DeviceType.MOVEMENT_SAFE_ACCESS).isEmpty()) {
                accessType = AccessType.ENTRY;
            } else {
                accessType = AccessType.EXIT;
            }
            accessExitVehicle = accessExitWalk = AccessMode.OPEN;
            // The exit keys are sent, matching the exit modes set locally.
            apiUpdate(context, "access_type", "access_exit_vehicle", "access_exit_walk");
        }
        if (CalendarUtils.isEnabled())
        {
            final BroadcastHelper broadcastManager = BroadcastHelper.getInstance(context);
            // -1 until the receiver stores a status (999 when the broadcast has no status extra).
            final int[] status = {-1};
            BleOrderSession session = new BleOrderSession(context);
            session.orderType = 2;
            session.action = 45;
            session.data = BluetoothHelpers.encodeIntBytes(4, 132352);
            // The receiver is registered before the order is sent, so a finish broadcast that the
            // order sends at once is not missed.
            IntentFilter filter = new IntentFilter(session.intentAction);
            broadcastManager.registerReceiver(new BleResultReceiver2(broadcastManager, status), filter);
            sendBleOrder(session);
            synchronized (status) {
                try {
                    // Waits with no timeout while no status is stored; if the finish broadcast
                    // never arrives, this thread blocks forever.
                    while (status[0] == -1)
                        status.wait();
                    // Only status 30 counts as success. Any other status, or an interrupt, ends in
                    // the exception below.
                    if (status[0] == 30) {
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            throw new FailureDeviceActionException("Failed to configure Movement Safe Access");
        }
    }

    @Override
    public final DeviceInfo.SupportLevel supportsNotifications() {
        return DeviceInfo.SupportLevel.NOT_SUPPORTED;
    }
}
