/*
 * Drives one Android GATT client through connecting, retrying and ending, with this object as the
 * callback of the BluetoothGatt it opens. connect records the action's settings and posts openGatt
 * on connectionHandler. openGatt opens the client and arms timeoutTask, and the system callbacks
 * below then move the state, schedule a retry or call finish. gatt, state, connected and the retry
 * counters change under gattLock, while intents are posted to eventHandler outside it. Reads and
 * writes mark the connection busy through updateState(1), and their callbacks or prepareWrite mark
 * it idle again.
 */
package com.sylemex.everoulibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import java.util.UUID;

import app.bluetooth.ConnectionIntentTask;
import app.bluetooth.ConnectionWriteTask;
import broadcast.BroadcastHelper;

/**
 * One GATT connection to a device, shared by the actions (actionUid) that use it. Every GATT event
 * is reported as a local broadcast whose intent action is the actionUid and whose "action" extra is
 * one of the BluetoothLeService.ACTION_* names; every state change is reported as
 * "ZalnovelBluetoothConnection.CONNECTION_STATE_UPDATED" (extras state, address, actionUid,
 * reusableConnection, autoconnect). A connection ends in END once, after its last reconnection
 * attempt, a timeout or a disconnect.
 */
public class ZalnovelBluetoothConnection extends BluetoothGattCallback {
    public static final String ACTION_STATE_UPDATED = "ZalnovelBluetoothConnection.CONNECTION_STATE_UPDATED";
    /**
     * Same service as BluetoothServices.SERVICE_UUID; hasSupportedService looks it up on the open
     * client.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor; enableNotifications
     * writes it to switch notifications on in the device.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Ordinals travel in the broadcasts; END must stay at 10 (BluetoothLeService_NEW). */
    public enum ConnectionState {
        /**
         * Starting state until openGatt moves it to CONNECTING. With ordinals counting from IDLE
         * as 0, TIMEOUT is 8, ERROR is 9 and END is 10.
         */
        IDLE(false),
        CONNECTING(false),
        CONNECTED(false),
        DISCOVERING_SERVICES(false),
        SERVICES_DISCOVERED(false),
        SETTING_MTU(false),
        MTU_SET(false),
        DISCONNECTING(false),
        /**
         * TIMEOUT and ERROR are the only states with isError set; finish reports one of them just
         * before END.
         */
        TIMEOUT(true),
        ERROR(true),
        END(false);

        public final boolean isError;

        ConnectionState(boolean isError) {
            this.isError = isError;
        }
    }

    /** Receives each event intent of the connection; by default it is sent as a local broadcast. */
    public interface IntentListener {
        void onIntent(Intent intent);
    }

    /** What getStatus reports. */
    public static final class Status {
        public final boolean connected;
        public final ConnectionState state;

        public Status(boolean connected, ConnectionState state) {
            this.connected = connected;
            this.state = state;
        }
    }

    public static class DeviceException extends Exception {
        public DeviceException(String message) {
            super(message);
        }
    }

    public static class ParametersException extends Exception {
        public ParametersException(String message) {
            super(message);
        }
    }

    public static class BluetoothNotAvailableException extends Exception {
        public BluetoothNotAvailableException(String message) {
            super(message);
        }
    }

    public final Context context;
    public final BluetoothDevice device;
    public final String address;
    public final boolean autoconnect;
    /**
     * connectionHandler runs openGatt, the retries and timeoutTask; eventHandler carries every
     * state and event intent. When either is null, the constructor takes BluetoothLeService_NEW's
     * shared handler.
     */
    public final Handler connectionHandler;
    public final Handler eventHandler;

    /** Guards gatt and the state. */
    public final Object gattLock = new Object();
    public BluetoothGatt gatt = null;
    public ConnectionState state = ConnectionState.IDLE;
    public boolean connected = false;
    /**
     * True from the start of a read or write until its callback or prepareWrite; lastActivity
     * holds the elapsedRealtime of the last such change.
     */
    public boolean busy = false;
    public long lastActivity = 0L;

    /**
     * Target of every event intent; while it is null, sendAction and sendData drop their events.
     */
    public String actionUid = null;
    public boolean reusable = false;
    public int maxReconnections = 0;
    public long minReconnectionTime = 0L;
    public long connectionTimeout = 0L;
    /**
     * Count of retries since the last successful link; connect and a successful connection both
     * reset it to 0.
     */
    public int reconnections = 0;
    /**
     * Time of the latest openGatt, used to space retries by minReconnectionTime.
     */
    public long lastConnectAttempt = 0L;
    /**
     * Set by disconnect and cleared by connect; while it is set, openGatt does nothing and a drop
     * is not retried.
     */
    public boolean manualDisconnect = false;
    /**
     * Posted by openGatt when connectionTimeout is above 0, and removed on connection, disconnect
     * and finish.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public IntentListener intentListener;
    /**
     * Discovers the services as soon as the link is up (the firmware link, BleConnection, which
     * waits for onServicesDiscovered); the order connections ask for it themselves.
     */
    public boolean discoverOnConnect = false;

    /**
     * The checks run in this order: a null context throws ParametersException, a null device
     * throws DeviceException, and a missing adapter throws BluetoothNotAvailableException after
     * the fields are set. An adapter that is present but switched off passes here.
     */
    public ZalnovelBluetoothConnection(Context context, BluetoothDevice device, boolean autoconnect, Handler connectionHandler, Handler eventHandler)
            throws DeviceException, ParametersException, BluetoothNotAvailableException {
        if (context == null) {
            throw new ParametersException("Context is null");
        }
        if (device == null) {
            throw new DeviceException("Device is null");
        }
        // The application context is kept when there is one; otherwise the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.device = device;
        this.address = device.getAddress();
        this.autoconnect = autoconnect;
        this.connectionHandler = connectionHandler != null ? connectionHandler : BluetoothLeService_NEW.getConnectionHandler();
        this.eventHandler = eventHandler != null ? eventHandler : BluetoothLeService_NEW.getEventHandler();
        final Context appContext = this.context;
        this.intentListener = new IntentListener() {
            @Override
            public void onIntent(Intent intent) {
                BroadcastHelper.getInstance(appContext).sendBroadcast(intent);
            }
        };
        if (getAdapter(this.context) == null) {
            throw new BluetoothNotAvailableException("Bluetooth is not available");
        }
    }

    public ZalnovelBluetoothConnection(Context context, String address, Handler connectionHandler, Handler eventHandler)
            throws DeviceException, ParametersException, BluetoothNotAvailableException {
        // Connections built from an address never autoconnect.
        this(context, remoteDevice(context, address), false, connectionHandler, eventHandler);
    }

    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    public static BluetoothDevice remoteDevice(Context context, String address)
            throws DeviceException, ParametersException, BluetoothNotAvailableException {
        // checkBluetoothAddress accepts only upper-case hex such as "00:11:22:AA:BB:CC", so
        // "00:11:22:aa:bb:cc" throws ParametersException here.
        if (context == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            throw new ParametersException("Invalid address " + address);
        }
        BluetoothAdapter adapter = getAdapter(context);
        if (adapter == null) {
            throw new BluetoothNotAvailableException("Bluetooth is not available");
        }
        // Unlike the constructor, this also rejects an adapter that is switched off.
        if (!adapter.isEnabled()) {
            throw new BluetoothNotAvailableException("Bluetooth is disabled");
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            throw new DeviceException("Cannot get remote device with address " + address);
        }
        return device;
    }

    public String getAddress() {
        return address;
    }

    /** The protocol version of the connection; subclasses for other firmware override it. */
    public BluetoothServices.BluetoothState getVersion() {
        // Version 1.0.0; mode and the PHY fields stay 0.
        BluetoothServices.BluetoothState version = new BluetoothServices.BluetoothState();
        version.major = 1;
        version.minor = 0;
        version.patch = 0;
        return version;
    }

    /** Whether the device offers the Zalnovel GATT service. */
    public boolean hasSupportedService() {
        // False while no client is open, which covers the time before openGatt and after finish.
        return findService(SERVICE_UUID) != null;
    }

    public final ConnectionState getState() {
        synchronized (gattLock) {
            return state;
        }
    }

    public final Status getStatus() {
        // Reads connected and state under one lock, so the pair comes from the same moment.
        synchronized (gattLock) {
            return new Status(connected, state);
        }
    }

    /** Sets the state and reports it. */
    public final void setState(ConnectionState newState) {
        String uid;
        synchronized (gattLock) {
            state = newState;
            uid = actionUid;
        }
        // The action is read under the lock, but the intent is built and posted after the lock is
        // released.
        sendState(newState, uid);
    }

    /**
     * Connects again for a step that needs the link (OtaProfile.OtaCommand, after the device
     * closed it); the arguments are connect's.
     */
    public final void reportStatus(String uid, boolean reusable, int maxReconnections, int minReconnectionTime, int delay, int connectionTimeout) {
        // The int arguments widen to connect's long milliseconds.
        connect(uid, reusable, maxReconnections, minReconnectionTime, delay, connectionTimeout);
    }

    public final void sendState(ConnectionState newState, String uid) {
        Intent intent = new Intent(ACTION_STATE_UPDATED);
        // The state travels as its ordinal; for example, END arrives as 10.
        intent.putExtra("state", newState.ordinal());
        intent.putExtra("address", address);
        intent.putExtra("actionUid", uid);
        intent.putExtra("reusableConnection", reusable);
        intent.putExtra("autoconnect", autoconnect);
        // Posting on eventHandler keeps state and event intents in the order they were posted.
        eventHandler.post(new ConnectionIntentTask(this, intent));
    }

    /** kind 1 marks the connection busy with a GATT operation, 0 idle; both count as activity. */
    public final void updateState(int kind, String uid) {
        synchronized (gattLock) {
            busy = kind == 1;
            lastActivity = SystemClock.elapsedRealtime();
            // A null uid keeps the current action, so only connect or a caller passing a uid
            // changes where events go.
            if (uid != null) {
                actionUid = uid;
            }
        }
    }

    /** A written packet was answered: the connection is free for the next write. */
    public final void prepareWrite() {
        // Same as updateState(0, null): clears busy and stamps lastActivity, keeping the current
        // action.
        updateState(0, null);
    }

    /** Sends one event to the current action. */
    public final void sendAction(String action) {
        String uid;
        synchronized (gattLock) {
            uid = actionUid;
        }
        if (uid == null) {
            return;
        }
        // The intent's action is the actionUid itself, so only receivers registered for that uid
        // get the event.
        Intent intent = new Intent(uid);
        intent.putExtra("action", action);
        intent.putExtra("address", address);
        eventHandler.post(new ConnectionIntentTask(this, intent));
    }

    public final void sendData(byte[] data) {
        String uid;
        synchronized (gattLock) {
            uid = actionUid;
        }
        if (uid == null) {
            return;
        }
        Intent intent = new Intent(uid);
        intent.putExtra("action", "BluetoothLeService.ACTION_DATA_AVAILABLE");
        intent.putExtra("BluetoothLeService.EXTRA_DATA_RAW", data);
        intent.putExtra("address", address);
        eventHandler.post(new ConnectionWriteTask(this, data, uid, intent));
    }

    /**
     * Starts (or joins) a connection for actionUid. Up to maxReconnections further attempts are
     * made after unexpected drops, at least minReconnectionTime ms apart; delay postpones the first
     * attempt; connectionTimeout (ms, 0 = none) ends an attempt that is not connected in time.
     */
    public final boolean connect(String uid, boolean reusable, int maxReconnections, long minReconnectionTime, long delay, long connectionTimeout) {
        synchronized (gattLock) {
            this.actionUid = uid;
            this.reusable = reusable;
            this.maxReconnections = maxReconnections;
            this.minReconnectionTime = minReconnectionTime;
            this.connectionTimeout = connectionTimeout;
            // Each connect starts with the full retry budget and clears a previous manual
            // disconnect.
            this.reconnections = 0;
            this.manualDisconnect = false;
            // Joining an open link leaves gatt, the timeout and the state as they are; only the
            // new action is told.
            if (connected && gatt != null) {
                // Already connected: the new action gets the connected event at once.
                sendAction("BluetoothLeService.ACTION_GATT_CONNECTED");
                return true;
            }
        }
        // The result is Handler.postDelayed's, which is false when the handler's looper is
        // quitting. A negative delay is treated as 0.
        return connectionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openGatt();
            }
        }, Math.max(0L, delay));
    }

    public final void openGatt() {
        synchronized (gattLock) {
            // A disconnect that comes before a delayed or retry attempt runs cancels that attempt.
            if (manualDisconnect) {
                return;
            }
            lastConnectAttempt = SystemClock.elapsedRealtime();
            // Any previous client is closed first, so a retry replaces the old BluetoothGatt
            // instead of leaving it open.
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            state = ConnectionState.CONNECTING;
            // This object is the callback, and the LE transport is requested. autoconnect is
            // passed straight to connectGatt.
            gatt = device.connectGatt(context, autoconnect, this, BluetoothDevice.TRANSPORT_LE);
        }
        sendState(ConnectionState.CONNECTING, actionUid);
        // connectGatt returning null ends the connection at once with ERROR, and then END.
        if (gatt == null) {
            finish("BluetoothLeService.ACTION_GATT_DISCONNECTED", ConnectionState.ERROR);
            return;
        }
        // Removing before posting keeps at most one timeout pending per attempt. For example, with
        // a timeout of 10000, an attempt that is not connected within 10 s gets ACTION_TIMEOUT,
        // then TIMEOUT, then END.
        if (connectionTimeout > 0L) {
            connectionHandler.removeCallbacks(timeoutTask);
            connectionHandler.postDelayed(timeoutTask, connectionTimeout);
        }
    }

    public final void onTimeout() {
        synchronized (gattLock) {
            // A link that came up in time, or a connection that has already ended, makes a late
            // timeout do nothing.
            if (connected || state == ConnectionState.END) {
                return;
            }
        }
        sendAction("BluetoothLeService.ACTION_TIMEOUT");
        finish(null, ConnectionState.TIMEOUT);
    }

    /** Closes the connection on the user's request. */
    public final void disconnect() {
        boolean wasOpen;
        synchronized (gattLock) {
            manualDisconnect = true;
            // Only a connected client gets a system disconnected callback after gatt.disconnect();
            // that callback sees manualDisconnect and finishes. In every other case finish runs
            // here directly.
            wasOpen = gatt != null && connected;
            if (gatt != null) {
                state = ConnectionState.DISCONNECTING;
                gatt.disconnect();
            }
        }
        connectionHandler.removeCallbacks(timeoutTask);
        if (!wasOpen) {
            finish("BluetoothLeService.ACTION_GATT_MANUAL_DISCONNECTED", null);
        }
    }

    /** Ends the connection: closes GATT, reports the last event, the given state and then END. */
    public final void finish(String action, ConnectionState lastState) {
        synchronized (gattLock) {
            // END makes finish run once, so a timeout arriving after a drop, or a second
            // disconnect, reports nothing more.
            if (state == ConnectionState.END) {
                return;
            }
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            connected = false;
            busy = false;
        }
        connectionHandler.removeCallbacks(timeoutTask);
        if (action != null) {
            sendAction(action);
        }
        if (lastState != null) {
            // The order is the last event, then the given state if any, then END; for example, a
            // timeout gives ACTION_TIMEOUT, TIMEOUT (8) and END (10).
            setState(lastState);
        }
        setState(ConnectionState.END);
    }

    public final BluetoothGattService findService(UUID uuid) {
        synchronized (gattLock) {
            if (gatt == null) {
                return null;
            }
            return gatt.getService(uuid);
        }
    }

    public final boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        synchronized (gattLock) {
            if (gatt == null) {
                return false;
            }
            // Marked busy before the request; onCharacteristicWrite marks it idle again.
            // readCharacteristic does the same with onCharacteristicRead.
            updateState(1, null);
            return gatt.writeCharacteristic(characteristic);
        }
    }

    public final boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        synchronized (gattLock) {
            if (gatt == null) {
                return false;
            }
            updateState(1, null);
            return gatt.readCharacteristic(characteristic);
        }
    }

    /** Turns on notifications of a characteristic, locally and in its client configuration. */
    public final boolean enableNotifications(BluetoothGattCharacteristic characteristic) {
        synchronized (gattLock) {
            // setCharacteristicNotification only enables delivery on the phone; the device learns
            // of it through the descriptor write below.
            if (gatt == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                return false;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor == null) {
                // Nothing to write on the device: notifications are on, the order can start.
                sendAction("BluetoothLeService.ACTION_GATT_WRITE");
                return true;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The outcome arrives in onDescriptorWrite, which reports success as
            // ACTION_GATT_WRITE.
            return gatt.writeDescriptor(descriptor);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        // A connected event with a non-success status matches neither branch and falls to the
        // return below, so it is ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            synchronized (gattLock) {
                connected = true;
                // Resetting here makes maxReconnections count consecutive failed attempts, not
                // drops over the whole connection.
                reconnections = 0;
            }
            connectionHandler.removeCallbacks(timeoutTask);
            setState(ConnectionState.CONNECTED);
            sendAction("BluetoothLeService.ACTION_GATT_CONNECTED");
            if (discoverOnConnect) {
                setState(ConnectionState.DISCOVERING_SERVICES);
                g.discoverServices();
            }
            return;
        }
        // Intermediate states such as connecting or disconnecting are ignored.
        if (newState != BluetoothProfile.STATE_DISCONNECTED) {
            return;
        }
        boolean retry;
        long wait = 0L;
        synchronized (gattLock) {
            connected = false;
            // A link the device itself closed (status 19, remote user terminated) is not retried.
            retry = !manualDisconnect && status != 19 && reconnections < maxReconnections;
            if (retry) {
                reconnections++;
                long since = SystemClock.elapsedRealtime() - lastConnectAttempt;
                // For example, with minReconnectionTime 5000 and a last attempt 2000 ms ago, the
                // retry waits 3000 ms; after 6000 ms it runs at once.
                wait = Math.max(0L, minReconnectionTime - since);
            }
        }
        if (retry) {
            // CONNECTING is reported before the retry is posted; the action gets no disconnected
            // event for a drop that is retried.
            setState(ConnectionState.CONNECTING);
            connectionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openGatt();
                }
            }, wait);
            return;
        }
        // No lastState is passed, so only the disconnected event and END are reported.
        finish(manualDisconnect ? "BluetoothLeService.ACTION_GATT_MANUAL_DISCONNECTED" : "BluetoothLeService.ACTION_GATT_DISCONNECTED", null);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            setState(ConnectionState.SERVICES_DISCOVERED);
            sendAction("BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            // A failed discovery reports ERROR but does not call finish; the link and client stay
            // open.
            setState(ConnectionState.ERROR);
            sendAction("BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERY_ERROR");
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        // Reported whatever the status; the new MTU is not put in the intent.
        updateState(0, null);
        sendAction("BluetoothLeService.ACTION_MTU_CHANGED");
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        updateState(0, null);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            sendAction("BluetoothLeService.ACTION_GATT_WRITE");
        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            sendAction("BluetoothLeService.ACTION_ERROR_KEY");
        } else {
            // Any status other than success or insufficient authentication closes the connection
            // with ERROR and then END.
            finish("BluetoothLeService.ACTION_GATT_DISCONNECTED", ConnectionState.ERROR);
        }
    }

    /** Notifications are on (enableNotifications): reported as a finished write, so the order's first packet goes out. */
    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        updateState(0, null);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            sendAction("BluetoothLeService.ACTION_GATT_WRITE");
        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            sendAction("BluetoothLeService.ACTION_ERROR_KEY");
        } else {
            finish("BluetoothLeService.ACTION_GATT_DISCONNECTED", ConnectionState.ERROR);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        updateState(0, null);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A failed read only clears busy and sends no event.
            sendData(characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
        // Notified values reach the action as ACTION_DATA_AVAILABLE, the same as successful reads,
        // and do not change busy.
        sendData(characteristic.getValue());
    }
}
