package com.sylemex.everoulibrary.managers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.Pair;

import app.bluetooth.BluetoothApi;
import app.bluetooth.ConnectionListener;
import app.bluetooth.OrderConnectionListener;
import broadcast.BroadcastHelper;
import app.callback.ActionTask;
import app.callback.BluetoothServiceConnection;
import app.zalnovel.tasks.ZalnovelActionTask;

import com.sylemex.everoulibrary.bluetooth.BluetoothServices;
import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.everoulibrary.model.BleCommandSession.Action;
import com.sylemex.everoulibrary.model.BleCommandSession.ErrorCode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class BluetoothManager {

    public static final Object lock = new Object();
    public static BluetoothManager instance;

    public final Context                   context;
    public final ArrayList<String>         activeOrderIds;
    public final ArrayList<ConnectionListener> orderListeners = new ArrayList<>();
    public       BluetoothApi              service;

    public BluetoothManager(Context context) throws BluetoothInitializationException {
        // Holds the application context so the manager does not keep an activity alive.
        this.context = context.getApplicationContext();
        activeOrderIds = new ArrayList<>();

        final BluetoothApi[] services = new BluetoothApi[1];
        ServiceConnection connection = new BluetoothServiceConnection(services);

        Intent serviceIntent = new Intent(this.context, BluetoothServices.serviceClass);
        this.context.getApplicationContext()
                .bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        // Blocks the calling thread until the service connection notifies this array; calling this
        // on the main thread would stall it, since the bind callback arrives there.
        synchronized (services) {
            try {
                services.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait is treated like a failed bind, so the constructor throws
                // below.
                services[0] = null;
            }
            this.service = services[0];

            // A null service means the bind never delivered a binder, and the manager must not
            // exist without one.
            if (this.service == null) {
                throw new BluetoothInitializationException();
            }
        }
    }

    /**
     * This method is used for managing the sending and catching result of ble order
     *
     * @param sessionObj Session object that uses to manage data and trigger callbacks
     * @return The returned data from sending ble message
     */
    public final byte[] sendOrder(final BleCommandSession sessionObj, final BeaconDevice device)
            throws ConnectionTimeoutException, BluetoothNotEnabledException,
            MaxBluetoothConnectionReachedException, InvalidBluetoothKeyException,
            BluetoothDeviceNotFoundException, UnknownErrorException, TimeNotConfigException {

        // initialize device fields, then ble service fields
        sessionObj.withCredentials(device).setGatt(service);

        // holder for the order result
        final Pair<BluetoothStatus, byte[]>[] resultPair = new Pair[1];

        // create connection listener to receive callback from service
        OrderConnectionListener listener = new OrderResultHandler(this, device, resultPair, sessionObj.buildPackets(), sessionObj);
        // register the listener on the session
        sessionObj.listeners.add(listener);

        // if is not already processing this device
        boolean firstOrder;
        synchronized (activeOrderIds) {
            firstOrder = !activeOrderIds.contains(sessionObj.bluetoothId);
            // add the device to active devices array
            if (firstOrder)
                activeOrderIds.add(sessionObj.bluetoothId);
        }
        if (firstOrder) {

            // register local broadcast for receiving data from service
            BroadcastHelper.getInstance(sessionObj.context).registerReceiver(sessionObj.actionReceiver,
                    new IntentFilter(sessionObj.bluetoothId));

            // start a thread for processing ble order outside the ui thread
            if(sessionObj.counter == 8)
                new Thread(new ActionTask(this, device, sessionObj,0)).start();
            else{
                new Thread(new ZalnovelActionTask(this, device, sessionObj,1)).start();
            }
        }
        else{
            // The session still holds its connection (the next step of an order such as the key exchange): the
            // packets are written on it; without one the order waits until the device is free.
            BluetoothGattCharacteristic open = sessionObj.findCharacteristic(service);
            if (open != null)
                listener.onWrite(open);
            else
                new Thread(() -> startWhenFree(device, sessionObj)).start();
        }

        // For counter 8 the caller gets null at once, and the listener stays registered on the
        // session until finishOrder clears it.
        if(sessionObj.counter == 8)
            return null;

        // wait for order execution
        synchronized (resultPair) {
            try {
                // Woken by the result handler, which fills resultPair[0]; a result filled before
                // this point is seen without waiting.
                while (resultPair[0] == null)
                    resultPair.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt is reported to the caller as a timeout.
                resultPair[0] = new Pair<>(BluetoothStatus.TIMEOUT, null);
            }
            // The listener is removed before the payload is checked, so a thrown status still
            // leaves the session clean.
            sessionObj.listeners.remove(listener);
            return extractPayload(resultPair[0]);
        }
    }

    /**
     * An order for a device that is still busy with another one waits until that order finished
     * (finishOrder frees the device), then connects like a first order. After 30 seconds the waiter
     * is told it timed out.
     */
    private void startWhenFree(final BeaconDevice device, final BleCommandSession sessionObj) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            synchronized (activeOrderIds) {
                if (!activeOrderIds.contains(sessionObj.bluetoothId)) {
                    activeOrderIds.add(sessionObj.bluetoothId);
                    break;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                for (OrderConnectionListener listener : new ArrayList<>(sessionObj.listeners))
                    listener.onTimeout();
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
        BroadcastHelper.getInstance(sessionObj.context).registerReceiver(sessionObj.actionReceiver,
                new IntentFilter(sessionObj.bluetoothId));
        if (sessionObj.counter == 8)
            new ActionTask(this, device, sessionObj, 0).run();
        else
            new ZalnovelActionTask(this, device, sessionObj, 1).run();
    }

    public final void checkResponse(BeaconDevice device, BleCommandSession sessionObj, byte[] commands)
            throws DeviceFullQueueException, InvalidRandomException,
            UnknownErrorException, TimeNotConfigException {
        // A fresh session parses the response with the same session key as the request.
        BleCommandSession responseSession = new BleCommandSession(context);
        responseSession.sessionKey = sessionObj.sessionKey;

        if(responseSession.parseResponse(commands)) { // address match
            responseSession.toString();
            // now check if commands are matching
            if(sessionObj.matches(responseSession, device)) { // commands match
                // first check if response is an error response
                ErrorCode errorCode = null;
                if(responseSession.action == Action.ERROR) { // response is error
                    // get error code
                    byte errCode = responseSession.data[3];
                    String value = ErrorCode.UNKNOWN.name();
                    for (ErrorCode e : ErrorCode.values()) {
                        if (e.code == errCode) {
                            value = e.name();
                            break;
                        }
                    }
                    errorCode = ErrorCode.valueOf(value);
                }

                if(errorCode != null) {
                    // Errors map by enum position: 1 is an invalid random, 2 a full queue, 5 time
                    // not configured, and any other position is unknown.
                    int ordinal = errorCode.ordinal();
                    if (ordinal == 1)
                        throw new InvalidRandomException();
                    if (ordinal == 2)
                        throw new DeviceFullQueueException();
                    if (ordinal != 5)
                        throw new UnknownErrorException();
                    throw new TimeNotConfigException();
                }
                // Only a matching, non-error response updates random2 on the request session.
                sessionObj.random2 = responseSession.random2;
            }
        }
    }

    public static byte[] extractPayload(Pair<BluetoothStatus, byte[]> resultPair)
            throws ConnectionTimeoutException, InvalidBluetoothKeyException,
            BluetoothDeviceNotFoundException, MaxBluetoothConnectionReachedException,
            BluetoothNotEnabledException, TimeNotConfigException, UnknownErrorException {
        // A missing result means no callback filled it, which is reported as a timeout.
        if (resultPair == null) {
            throw new ConnectionTimeoutException();
        }

        BluetoothStatus status = resultPair.first;
        byte[] payload = resultPair.second;
        switch (status) {
            case ORDER_EXECUTED:
                return payload;
            case DEVICE_NOT_FOUND:
                throw new BluetoothDeviceNotFoundException();
            case BLUETOOTH_NOT_ENABLED:
                throw new BluetoothNotEnabledException();
            case TIMEOUT:
                throw new ConnectionTimeoutException();
            case MAX_CONNECTIONS_REACHED:
                throw new MaxBluetoothConnectionReachedException();
            case INVALID_KEY:
                throw new InvalidBluetoothKeyException();
            case TIME_NOT_CONFIGURED:
                throw new TimeNotConfigException();
            // A full queue is a failed order: it reaches the caller as an unknown error holding its cause.
            case FULL_QUEUE_ERROR:
                throw new UnknownErrorException(new DeviceFullQueueException());
        }
        return null;
    }

    /**
     * This method has the propose to finalize the service order execution
     */
    public final void finishOrder(BleCommandSession sessionObj) {
        // disconnect from bluetooth device
        service.disconnect(sessionObj.bluetoothId);
        // remove it from active devices
        synchronized (activeOrderIds) {
            activeOrderIds.remove(sessionObj.bluetoothId);
        }
        // Clearing listeners means a later wait on this session gets no notification.
        if(sessionObj.listeners != null)
            sessionObj.listeners.clear();

        // Unregistering a receiver that was never registered throws, and that is ignored here.
        try{
            BroadcastHelper.getInstance(sessionObj.context).unregisterReceiver(sessionObj.actionReceiver);
        }
        catch (Exception ignored){}

    }

    public final void notifyError(BeaconDevice device, Exception exception) {
        // Listeners are copied first so a callback may add or remove listeners without breaking
        // the loop.
        List<ConnectionListener> orderListeners = new ArrayList<>(this.orderListeners);
        for (final ConnectionListener connectionListener : orderListeners) {
            connectionListener.error(device, exception);
        }
    }

    public final void notifyExecuted(BeaconDevice device) {
        List<ConnectionListener> listeners = new ArrayList<>(this.orderListeners);
        for (final ConnectionListener listener : listeners) {
            listener.orderExecuted(device);
        }
    }

    public static class NoHardwareClockException extends Exception {
    }

    public static class TimeNotConfigException extends Exception {
    }

    public static class BluetoothNotEnabledException extends Exception {
    }

    public static class MaxBluetoothConnectionReachedException extends Exception {
    }

    public static class BluetoothDeviceNotFoundException extends Exception {
    }

    public static class InvalidBluetoothKeyException extends Exception {
    }

    public static class ConnectionTimeoutException extends Exception {
    }

    public static class DeviceFullQueueException extends Exception {
    }

    public static class InvalidRandomException extends Exception {
    }

    public enum BluetoothStatus {
        ORDER_EXECUTED,
        DEVICE_NOT_FOUND,
        BLUETOOTH_NOT_ENABLED,
        TIMEOUT,
        MAX_CONNECTIONS_REACHED,
        INVALID_KEY,
        FULL_QUEUE_ERROR,
        TIME_NOT_CONFIGURED
    }

    public static class BluetoothInitializationException extends Exception {
    }

    public static class UnknownErrorException extends Exception {
        public UnknownErrorException() {
        }

        public UnknownErrorException(Exception e) {
            super(e);
        }
    }
}
