/*
 * Sends a generic write command for a Trigger over Bluetooth. After the device's access policy is
 * enforced, the trigger's status is sent as a GPIORDER WRITE order and the order is finished. The
 * action is then reported to DeviceManager under the "open_by_widget" label. Any exception from
 * the policy check or the Bluetooth calls propagates before the action is reported. Unlike the
 * lock action, no local device record is updated.
 */
package com.sylemex.sentiolibrary.automated_actions;

import android.content.Context;

import app.data.BleDevice;
import app.requests.BluetoothSingleton;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.models.Trigger;

import java.nio.ByteBuffer;

public class GenericAutomatedAction extends com.sylemex.sentiolibrary.automated_actions.AutomatedAction {

    public GenericAutomatedAction(Context context) {
        super(context);
    }

    /**
     * Policy enforcement comes first, so a restricted device throws before any Bluetooth order is
     * built or sent.
     */
    @Override
    public void execute(Trigger trigger) throws BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.UnknownErrorException, BluetoothManager.TimeNotConfigException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, PolicyDeviceActionManager.ReservationRestrictionInflictedException, PolicyDeviceActionManager.BarrierRestrictionInflictedException, BluetoothManager.BluetoothInitializationException {
        //Ensure action will be properly executed
        PolicyDeviceActionManager.getInstance(context).enforcePolicy(trigger.action.device, trigger.action.device.accessType.code);

        // ======== ESTABLISH BT CONNECTION AND PERFORM ACTION =========== //
        // Fetch BLE Manager
        BluetoothManager bluetoothManager = BluetoothSingleton.getInstance(context);

        // Prepare command to be executed
        BleCommandSession bleOrder = new BleDevice(context);
        bleOrder.command = BleCommandSession.Command.GPIORDER;
        bleOrder.action = BleCommandSession.Action.WRITE;
        // The status travels as a 4-byte big-endian int, so status 3 becomes bytes 00 00 00 03.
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
    }
}
