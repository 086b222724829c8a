/*
 * Base type for actions run automatically for a Trigger. Subclasses pass the Android context to
 * the constructor and keep it in the protected field, which they use to reach managers and
 * singletons. execute carries out the trigger's action. It reports failure only by throwing one of
 * the declared checked exceptions, which come from the Bluetooth, policy, device, reservation and
 * order managers.
 */
package com.sylemex.sentiolibrary.automated_actions;

import android.content.Context;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.sentiolibrary.bluetooth.GPIOrderManager;
import com.sylemex.sentiolibrary.exceptions.FailureDeviceActionException;
import com.sylemex.sentiolibrary.managers.PolicyDeviceActionManager;
import com.sylemex.sentiolibrary.managers.ReservationManager;
import com.sylemex.sentiolibrary.models.Trigger;

public abstract class AutomatedAction {
    protected Context context;

    public AutomatedAction(Context context) {
        this.context = context;
    }

    /**
     * The clock-in implementation blocks while it waits for queue results, so the calling thread
     * is held until execute returns.
     */
    public abstract void execute(Trigger trigger) throws BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.UnknownErrorException, BluetoothManager.TimeNotConfigException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, PolicyDeviceActionManager.ReservationRestrictionInflictedException, PolicyDeviceActionManager.BarrierRestrictionInflictedException, BluetoothManager.BluetoothInitializationException, GPIOrderManager.UnknownErrorException, FailureDeviceActionException, DeviceManager.UnknownErrorException, com.sylemex.sentiolibrary.managers.DeviceManager.DeviceNotConnectedToInternetException, DeviceManager.DeviceNotExistsException, ReservationManager.ReservationNotExistException, com.sylemex.sentiolibrary.managers.DeviceManager.DeviceActionNotAllowedException, com.sylemex.sentiolibrary.managers.DeviceManager.ActiveBrainNotAvailableException;
}
