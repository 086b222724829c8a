/*
 * Automated action that opens an access device for a trigger over Bluetooth LE. execute first
 * enforces the device policy, which may throw, and then takes one of two paths. For a first-time
 * enter event it registers a ConnectionListener on the shared Bluetooth singleton, sends a GPIO
 * write order and reacts in the listener callbacks. For any other event it sends and finishes the
 * same order directly and reports the action at once. The callbacks and the handle helpers share
 * the trigger and the command session: they close the link by its bluetoothId, save the trigger
 * once it is marked executed, and inform BeaconManager or its listeners.
 */
package com.sylemex.sentiolibrary.automated_actions;

import android.content.Context;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.sentiolibrary.bluetooth.BeaconManager;
import com.sylemex.sentiolibrary.managers.DatabaseManager;
import com.sylemex.sentiolibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.models.Device;
import com.sylemex.sentiolibrary.models.Location;
import com.sylemex.sentiolibrary.models.Trigger;

import app.bluetooth.ConnectionListener;

import scan.BeaconListener;
import app.bluetooth.scan.BluetoothHelpers;

import app.data.BleDevice;
import app.data.TriggerThread;

import app.requests.BluetoothSingleton;

import util.ActionType;

public class AccessDoorAutomatedAction extends AutomatedAction {
    public AccessDoorAutomatedAction(Context context) {
        super(context);
    }

    /**
     * Asynchronous path: this method returns once the order is sent, and the outcome is handled
     * only in the listener callbacks.
     */
    private void autoConnect(final Trigger trigger) throws BluetoothManager.BluetoothInitializationException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.UnknownErrorException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, BluetoothManager.TimeNotConfigException {
        final BluetoothSingleton bluetoothManager = BluetoothSingleton.getInstance(this.context);
        final BleDevice byteBasedCommand = new BleDevice(this.context);
        // The counter starts at 8 here; handleExecuteAction resets it to 0 before discovering
        // services.
        byteBasedCommand.counter = 8;
        byteBasedCommand.command = BleCommandSession.Command.GPIORDER;
        byteBasedCommand.action = BleCommandSession.Action.WRITE;
        byteBasedCommand.data = BluetoothHelpers.encodeIntBytes(4, 1);
        // Each callback first compares the device uid with the trigger's device, so events for any
        // other device are ignored.
        ConnectionListener listener = new ConnectionListener() {
            @Override
            public void deviceConnected(BeaconDevice beaconDevice) {
                if (beaconDevice.uid.equals(trigger.action.device.uid)) {
                    try {
                        // The status ordinal picks the branch: 0 executes, 1 asks, 4 means no
                        // usages remain, and any other value ignores the action. With 0 the
                        // listener stays registered so that orderExecuted can finish the flow;
                        // every other branch unregisters it here.
                        int statusOrdinal = ActionType.ordinal(trigger.getStatus(AccessDoorAutomatedAction.this.context));
                        if (statusOrdinal != 0) {
                            bluetoothManager.orderListeners.remove(this);
                        }
                        if (statusOrdinal == 0) {
                            AccessDoorAutomatedAction.this.handleExecuteAction(trigger, byteBasedCommand);
                        } else if (statusOrdinal == 1) {
                            AccessDoorAutomatedAction.this.handleAsk(trigger, byteBasedCommand);
                        } else if (statusOrdinal != 4) {
                            AccessDoorAutomatedAction.this.handleIgnoreAction(trigger, byteBasedCommand);
                        } else {
                            AccessDoorAutomatedAction.this.handleNoUsagesRemaining(trigger, byteBasedCommand);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void error(BeaconDevice beaconDevice, Exception exc) {
                if (beaconDevice.uid.equals(trigger.action.device.uid)) {
                    exc.printStackTrace();
                    bluetoothManager.orderListeners.remove(this);
                    // A connection timeout leaves the link as it is. Reaching the connection limit
                    // is reported through DeviceManager.performAction instead of disconnecting.
                    // Any other error disconnects.
                    if (!(exc instanceof BluetoothManager.ConnectionTimeoutException)) {
                        if (exc instanceof BluetoothManager.MaxBluetoothConnectionReachedException) {
                            DeviceManager.getInstance(AccessDoorAutomatedAction.this.context).performAction(trigger.action.device.uid, null, 18, null);
                        } else {
                            bluetoothManager.service.disconnect(byteBasedCommand.bluetoothId);
                        }
                    }
                }
            }

            @Override
            public void orderExecuted(BeaconDevice beaconDevice) {
                if (beaconDevice.uid.equals(trigger.action.device.uid)) {
                    // Order completion ends the flow: unregister, disconnect, report the trigger's
                    // status as performed, then mark the trigger executed and save it.
                    bluetoothManager.orderListeners.remove(this);
                    bluetoothManager.service.disconnect(byteBasedCommand.bluetoothId);
                    DeviceManager instance = DeviceManager.getInstance(AccessDoorAutomatedAction.this.context);
                    String str = trigger.action.device.uid;
                    int i = trigger.action.status;
                    instance.performAction(str, i, null, null, "open_by_autoConnect");
                    trigger.executed = true;
                    DatabaseManager.getInstance(AccessDoorAutomatedAction.this.context).saveTrigger(trigger);
                }
            }
        };
        // The listener is added before sendOrder so that callbacks raised for this order can reach
        // it.
        bluetoothManager.orderListeners.add(listener);
        bluetoothManager.sendOrder(byteBasedCommand, trigger.action.device);
    }

    /**
     * Synchronous path for every event other than a first-time enter; it never touches the
     * listener list.
     */
    private void executeViaBLE(Trigger trigger) throws BluetoothManager.BluetoothInitializationException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.UnknownErrorException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, BluetoothManager.TimeNotConfigException {
        BluetoothManager instance = BluetoothSingleton.getInstance(this.context);
        BleCommandSession byteBasedCommand = new BleDevice(this.context);
        byteBasedCommand.command = BleCommandSession.Command.GPIORDER;
        byteBasedCommand.action = BleCommandSession.Action.WRITE;
        byteBasedCommand.data = BluetoothHelpers.encodeIntBytes(4, 1);
        // If sendOrder or finishOrder throws, performAction is never reached and the exception
        // propagates to execute's caller.
        instance.sendOrder(byteBasedCommand, trigger.action.device);
        instance.finishOrder(byteBasedCommand);
        // The trigger's status is reported by default and is replaced below for two access types.
        int i = trigger.action.status;
        int ordinal = trigger.action.device.accessType.ordinal();
        // For these access types the access type's own code is sent as the action
        if (ordinal == 3 || ordinal == 4) {
            i = trigger.action.device.accessType.code;
            if (trigger.action.device.isBarrier) {
                // For barrier devices the location records the user as inside the barriers only
                // when the access type is ENTRY.
                Location.getLocation(this.context, trigger.action.device.locUid).setIsInsideBarriers(this.context, Device.AccessType.ENTRY.equals(trigger.action.device.accessType));
            }
        }
        DeviceManager.getInstance(this.context).performAction(trigger.action.device.uid, i, null, null, "open_by_widget");
    }

    /**
     * Status 1: the order is not finished. The link is closed, the trigger is saved as executed,
     * and BeaconManager is sent an enter notice.
     */
    private void handleAsk(Trigger trigger, BleDevice bleDevice) throws BluetoothManager.BluetoothInitializationException {
        BluetoothSingleton.getInstance(this.context).service.disconnect(bleDevice.bluetoothId);
        trigger.executed = true;
        DatabaseManager.getInstance(this.context).saveTrigger(trigger);
        BeaconManager.getInstance(this.context).notifyEnter(trigger.action.device, trigger);
    }

    /**
     * Status 0: the connection is kept open and services are discovered with the counter reset to
     * 0.
     */
    private void handleExecuteAction(Trigger trigger, BleDevice bleDevice) throws BluetoothManager.BluetoothInitializationException {
        bleDevice.counter = 0;
        BluetoothSingleton.getInstance(this.context).service.discoverServices(bleDevice.bluetoothId);
        BeaconManager instance = BeaconManager.getInstance(this.context);
        // A null and an empty first detection are treated the same: BeaconManager gets an exit
        // notice and a TriggerThread starts. Otherwise every beacon listener is told the action
        // ran.
        if (trigger.firstDetection == null || trigger.firstDetection.isEmpty()) {
            instance.notifyExit(trigger.action.device, trigger);
            new TriggerThread(this.context, trigger).start();
            return;
        }
        Device device = trigger.action.device;
        for (BeaconListener beaconListener : instance.listeners) {
            beaconListener.onActionExecuted(device);
        }
    }

    /**
     * Any status other than 0, 1 and 4: disconnect, save the trigger as executed and send an
     * access-granted notice.
     */
    private void handleIgnoreAction(Trigger trigger, BleDevice bleDevice) throws BluetoothManager.BluetoothInitializationException {
        BluetoothSingleton.getInstance(this.context).service.disconnect(bleDevice.bluetoothId);
        trigger.executed = true;
        DatabaseManager.getInstance(this.context).saveTrigger(trigger);
        BeaconManager.getInstance(this.context).notifyAccessGranted(trigger.action.device, trigger);
    }

    /**
     * Status 4: beacon listeners are told first and then the link is closed. The trigger is
     * neither marked executed nor saved.
     */
    private void handleNoUsagesRemaining(Trigger trigger, BleDevice bleDevice) throws BluetoothManager.BluetoothInitializationException {
        BluetoothManager instance = BluetoothSingleton.getInstance(this.context);
        BeaconManager beaconManager = BeaconManager.getInstance(this.context);
        Device device = trigger.action.device;
        for (BeaconListener beaconListener : beaconManager.listeners) {
            beaconListener.onNoUsagesRemaining(device);
        }
        instance.service.disconnect(bleDevice.bluetoothId);
    }

    @Override
    public void execute(Trigger trigger) throws BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.UnknownErrorException, BluetoothManager.TimeNotConfigException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, PolicyDeviceActionManager.ReservationRestrictionInflictedException, PolicyDeviceActionManager.BarrierRestrictionInflictedException, BluetoothManager.BluetoothInitializationException, com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException, DeviceManager.DeviceNotConnectedToInternetException, com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException, ReservationManager.ReservationNotExistException, DeviceManager.DeviceActionNotAllowedException, DeviceManager.ActiveBrainNotAvailableException {
        PolicyDeviceActionManager instance = PolicyDeviceActionManager.getInstance(this.context);
        // The policy check runs first; if it throws, no Bluetooth work starts.
        instance.enforcePolicy(trigger.action.device, trigger.action.device.accessType.code);
        Trigger.LocalizationEvent localizationEvent = trigger.localizationEvent;
        // A null localization event, or any action other than ENTER_FIRST_TIME, takes the
        // synchronous path.
        if (localizationEvent == null || !Trigger.LocalizationEvent.LocalizationAction.ENTER_FIRST_TIME.equals(localizationEvent.action)) {
            executeViaBLE(trigger);
        } else {
            autoConnect(trigger);
        }
    }
}
