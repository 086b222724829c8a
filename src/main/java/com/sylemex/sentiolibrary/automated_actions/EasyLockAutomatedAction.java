/*
 * Runs a lock command on a device when a Trigger fires, choosing between two Bluetooth paths.
 * execute first enforces the device's access policy. It then sends a listener-driven order when
 * the trigger comes from a first-time localization entry, and a direct send-and-finish order
 * otherwise. The listener path reports success or failure later, through callbacks registered on
 * the shared BluetoothSingleton. The direct path records the action right away, then saves the
 * device's new status and a UTC last-activity time to the local database.
 */
package com.sylemex.sentiolibrary.automated_actions;

import android.content.Context;

import app.bluetooth.ConnectionListener;
import app.data.BleDevice;
import app.requests.BluetoothSingleton;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Trigger;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Perform EasyLock Action.
 * <p>
 * Notifies the corresponding service of the performed open action
 * </p>
 */
public class EasyLockAutomatedAction extends com.sylemex.sentiolibrary.automated_actions.AutomatedAction {

    public EasyLockAutomatedAction(Context context) {
        super(context);
    }

    /**
     * Sends the lock order and reports its outcome through an order listener.
     */
    private void autoConnect(final Trigger trigger) throws BluetoothManager.ConnectionTimeoutException, BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.UnknownErrorException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, BluetoothManager.TimeNotConfigException, BluetoothManager.BluetoothInitializationException {

        // Fetch BLE Manager
        final BluetoothSingleton bluetoothManager = BluetoothSingleton.getInstance(context);

        // A null knockTimeout falls back to 120; the value is packed into the order payload below
        // rather than used as a local wait.
        int timeout = (trigger.action.device.knockTimeout != null) ? trigger.action.device.knockTimeout : 120;

        final BleDevice bleOrder = new BleDevice(context);
        bleOrder.counter = 8;
        bleOrder.command = BleCommandSession.Command.GPIORDER;
        bleOrder.action = BleCommandSession.Action.LOCK;
        // Packs the timeout above the low byte and 2 into the low byte as one big-endian int. With
        // the default 120, (120 << 8) | 2 = 30722, giving bytes 00 00 78 02. A timeout of 8388608
        // or more shifts into the sign bit and the int overflows.
        bleOrder.data = ByteBuffer.allocate(4).putInt((timeout << 8) | 2).array();

        // Attach to bluetooth manager order listener
        ConnectionListener listener = new ConnectionListener() {

            @Override
            public void deviceConnected(BeaconDevice device) {
                // The listener list is shared, so each callback ignores devices other than the
                // trigger's. On a match, service discovery starts for the order's Bluetooth id.
                if(device.uid.equals(trigger.action.device.uid))
                    bluetoothManager.service.discoverServices(bleOrder.bluetoothId);
            }

            @Override
            public void orderExecuted(BeaconDevice device) {
                // On success, the listener removes itself from the shared list and closes the
                // connection before the action is recorded.
                if(device.uid.equals(trigger.action.device.uid)){
                    // Remove listener and disconnect
                    bluetoothManager.orderListeners.remove(this);
                    bluetoothManager.service.disconnect(bleOrder.bluetoothId);

                    // The action is recorded with the trigger's status only after the device
                    // reports execution, under the "open_by_autoConnect" label.
                    DeviceManager.getInstance(context).performAction(
                            trigger.action.device.uid,
                            trigger.action.status,
                            null,
                            null,
                            "open_by_autoConnect");
                }
            }

            @Override
            public void error(BeaconDevice device, Exception e) {
                if(device.uid.equals(trigger.action.device.uid)){
                    // Every matching error is printed and ends the order the same way as success:
                    // the listener is unregistered and the connection is closed.
                    e.printStackTrace();
                    // Remove listener and disconnect
                    bluetoothManager.orderListeners.remove(this);
                    bluetoothManager.service.disconnect(bleOrder.bluetoothId);

                    // Register the interaction when the connection limit was reached
                    if(e instanceof BluetoothManager.MaxBluetoothConnectionReachedException){
                        // Only a connection-limit error is recorded with the device; other errors
                        // are printed and go no further.
                        DeviceManager.getInstance(context).performAction(
                                trigger.action.device.uid,
                                null,
                                18,
                                null);
                    }
                }
            }
        };
        // The listener is added before sendOrder, so it is already registered while the order is
        // sent.
        bluetoothManager.orderListeners.add(listener);

       // Returns once the order is sent. The outcome arrives later through the listener, so
       // autoConnect itself neither records the action nor updates the stored device.
       bluetoothManager.sendOrder(bleOrder, trigger.action.device);
    }

    /**
     * Executes EasyLock Action via the Bluetooth Low Energy protocol.
     */
    private void executeViaBLE(Trigger trigger) throws BluetoothManager.ConnectionTimeoutException, BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.UnknownErrorException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, BluetoothManager.TimeNotConfigException, BluetoothManager.BluetoothInitializationException {

        // Fetch BLE Manager
        BluetoothManager bluetoothManager = BluetoothSingleton.getInstance(context);

        BleCommandSession bleOrder = new BleDevice(context);
        bleOrder.command = BleCommandSession.Command.GPIORDER;
        bleOrder.action = BleCommandSession.Action.LOCK;
        // Unlike autoConnect, the payload is just the trigger's status as a 4-byte big-endian int;
        // for example, status 1 gives 00 00 00 01.
        bleOrder.data = ByteBuffer.allocate(4).putInt(trigger.action.status).array();

        // Execute Command
        bluetoothManager.sendOrder(bleOrder, trigger.action.device);

        // Close connection
        bluetoothManager.finishOrder(bleOrder);

        // Notify Succeeded Operation
        DeviceManager.getInstance(context).performAction(
                trigger.action.device.uid,
                trigger.action.status,
                null,
                null,
                "open_by_widget");

        // Reached only if sendOrder, finishOrder and performAction returned without throwing,
        // since their exceptions propagate out of this method.
        updateDevice(trigger.action.device, trigger.action.status);
    }

    /**
     * Updates the device data according to the operation performed
     */
    private void updateDevice(Device updatedDevice, int status) {
        try {
            // Any failure while stamping or saving is printed and swallowed, so callers are not
            // told whether the database write happened.
            updatedDevice.status = status;
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("utc"));
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
            // The last-activity value is the current time formatted as yyyy-MM-dd HH:mm:ss in the
            // UTC zone, independent of the phone's local zone.
            updatedDevice.lastActivity = dateFormat.format(cal.getTime());
            DatabaseManager.getInstance(context).saveDevice(updatedDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(Trigger trigger) throws BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.UnknownErrorException, BluetoothManager.TimeNotConfigException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, PolicyDeviceActionManager.ReservationRestrictionInflictedException, PolicyDeviceActionManager.BarrierRestrictionInflictedException, BluetoothManager.BluetoothInitializationException {
        //Ensure action will be properly executed
        PolicyDeviceActionManager.getInstance(context).enforcePolicy(trigger.action.device, trigger.action.device.accessType.code);

        //Handle auto connection if the command was triggered by the localization system
        Trigger.LocalizationEvent localizationEvent = trigger.localizationEvent;
        // Only a non-null localization event whose action is ENTER_FIRST_TIME takes the listener
        // path. A null event, or any other action, sends the order directly.
        if(localizationEvent != null && Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME.equals(localizationEvent.action))
            autoConnect(trigger);
        else
            executeViaBLE(trigger);
    }
}
