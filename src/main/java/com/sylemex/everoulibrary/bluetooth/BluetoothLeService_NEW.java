/*
 * Bound Android service that opens and drives Bluetooth LE GATT connections and limits how many
 * run at once. connectToAddress is the path every connect method takes. It takes a one-permit
 * semaphore for the address and, for non-reusable requests, one of three global permits; it gives
 * up after 15 s of waiting and keeps attempts at least 150 ms apart. It then reuses or creates a
 * connection and starts it. Connections are stored by action uid and listed by device address,
 * both under connectionsLock. Permits come back on the failure path or when
 * connectionStateReceiver sees the state with ordinal 10; that receiver is registered by the first
 * isBluetoothEnabled call and unregistered in onDestroy.
 */
package com.sylemex.everoulibrary.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;

import app.bluetooth.BluetoothApi;

import broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BluetoothLeService_NEW extends Service implements  BluetoothApi {
    /**
     * Limit on the time connectToAddress may spend waiting for its permits before it drops the
     * request.
     */
    public static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);
    /**
     * Static, so one connection thread and handler serve every instance of the service;
     * getConnectionHandler starts it on first use.
     */
    public static final HandlerThread connectionThread = new HandlerThread("BT_CONNECTION_HANDLER");
    public static final Object connectionHandlerLock = new Object();
    public static Handler connectionHandler = null;
    /**
     * Event thread, created and started the same way by getEventHandler.
     */
    public static final HandlerThread eventThread = new HandlerThread("BT_EVENTS_HANDLER");
    public static final Object eventHandlerLock = new Object();
    public static Handler eventHandler = null;
    public boolean receiverRegistered = false;
    /**
     * Elapsed-realtime milliseconds of the last connection attempt or end, used to keep attempts
     * at least 150 ms apart; null until the first one.
     */
    public Long lastConnectTime = null;
    public final BluetoothServices binder = new BluetoothServices(this);
    public final Object connectionsLock = new Object();
    /**
     * Keyed by action uid: putConnection and getConnection both use the uid, and the first mapping
     * stored for a uid stays.
     */
    public final HashMap<String, ZalnovelBluetoothConnection> connectionsByAddress = new HashMap<>();
    /**
     * Every connection created for a device address; removeFromList drops the entry as a whole.
     */
    public final HashMap<String, List<ZalnovelBluetoothConnection>> connectionListsByAddress = new HashMap<String, List<ZalnovelBluetoothConnection>>();
    /**
     * Cache of remote devices, guarded by synchronizing on the map itself; entries are never
     * removed.
     */
    public final HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<>();
    /**
     * Three fair permits: at most three non-reusable connections hold one at a time, and blocked
     * requests get permits in arrival order.
     */
    public final Semaphore connectionPermits = new Semaphore(3, true);

    public final Object semaphoreLock = new Object();
    /**
     * One single-permit semaphore per address, created on the first request and kept for the life
     * of the service.
     */
    public final HashMap<String, Semaphore> semaphoresByAddress = new HashMap<>();

    public final HashMap<String, Object> pendingByAddress = new HashMap<>();

    public final BroadcastReceiver connectionStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                // The state arrives as an ordinal; an index outside the enum throws, the catch
                // below handles it, and the broadcast is ignored.
                int stateIndex = intent.getIntExtra("state", 0);
                ZalnovelBluetoothConnection.ConnectionState connectionState = ZalnovelBluetoothConnection.ConnectionState.values()[stateIndex];
                final String actionuid = intent.getStringExtra("actionUid");
                final String address = intent.getStringExtra("address");
                boolean reusableConnection = intent.getBooleanExtra("reusableConnection", false);
                boolean autoconnect = intent.getBooleanExtra("autoconnect", false);
                connectionState.name();
                // Only the state whose ordinal is 10 is handled; every other state is ignored.
                switch (connectionState.ordinal()) {
                    case 10:
                        synchronized (connectionsLock) {
                            // The uid mapping is always removed, and the address list is removed
                            // too unless the connection was reusable.
                            removeConnection(actionuid);
                            if (!reusableConnection) {
                                removeFromList(address);
                            }
                        }

                        // Counts as a connection time, so a connect started within the next 150 ms
                        // waits out the gap.
                        lastConnectTime = SystemClock.elapsedRealtime();
                        Handler handler = getConnectionHandler();
                        final long delayMillis = 150L;
                        // The address permit comes back only after 150 ms on the connection
                        // thread, which holds off the next connect to the same address by that
                        // much.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                releaseAddressPermit(address);
                            }
                        }, delayMillis);
                        // Autoconnect connections return no global permit here.
                        if (!autoconnect) {
                            Semaphore semaphore = connectionPermits;
                            try {
                                semaphore.release();
                                semaphore.availablePermits();
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Unregisters the state receiver and disconnects every stored connection, swallowing any
     * exception.
     */
    @Override
    public final void onDestroy() {
        try {
            BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(this);
            broadcastHelper.unregisterReceiver(connectionStateReceiver);
            disconnectAll();
        } catch (Exception ignored) {
        }

    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }



    /**
     * Reusable request with 0 reconnections and no timeout; because it is reusable, it takes no
     * global permit.
     */
    @Override
    public final boolean connect(Context context, String address, String actionUid) {

        return this.connectToAddress(context, address, actionUid, true, 0, 0L, 0L);
    }

    /**
     * Always non-reusable, whatever reusable says, with up to 10 reconnections at least 5000 ms
     * apart and a 10000 ms timeout.
     */
    @Override
    public final boolean connectWithReconnect(Context context, final String address, final String actionUid, boolean reusable) {

        return this.connectToAddress(context, address, actionUid, false, 10, 5000L, 10000L);
    }

    @Override
    public final boolean connect(Context context, String address, String actionUid, boolean reusable) {
        // Up to 10 reconnections, at least 5000 ms apart and a 10000 ms timeout.
        return this.connectToAddress(context, address, actionUid, reusable, 10, 5000L, 10000L);
    }

    @Override
    public final boolean connectDirect(Context context, String address, String actionUid) {
        // A single attempt: no reconnection and no timeout of its own.
        return this.connectToAddress(context, address, actionUid, false, 0, 0L, 0L);
    }

    /**
     * Same reconnection settings as connect with reusable, but with the caller's timeout.
     */
    @Override
    public final boolean connectWithTimeout(Context context, String address, String actionUid, long timeoutMs, boolean reusable) {
        return this.connectToAddress(context, address, actionUid, reusable, 10, 5000L, timeoutMs);
    }

    /**
     * Does nothing when no connection is stored under the given key.
     */
    @Override
    public final void enableNotifications(String address, BluetoothGattCharacteristic characteristic) {
        ZalnovelBluetoothConnection conn = this.getConnection(address);
        if (conn != null) {
            conn.enableNotifications(characteristic);
        }
    }

    /**
     * Calls updateState with 0, whereas read, write and MTU requests call it with 1 before their
     * GATT call.
     */
    @Override
    public final void completeWrite(String address) {
        ZalnovelBluetoothConnection conn = this.getConnection(address);
        if (conn != null) {
            conn.updateState(0, address);
        }
    }

    /**
     * Returns true at once, before the connect runs; the connect's own result is not reported, and
     * an interrupt during the delay cancels it.
     */
    @Override
    public final boolean scheduleConnect(final Context context, final String address, final String actionUid, final long delayMs, final boolean reusable) {
        // The connect runs on its own thread once the delay has passed.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    return;
                }
                connectToAddress(context, address, actionUid, reusable, 10, 5000L, 10000L);
            }
        }).start();
        return true;
    }

    /**
     * True means a connection was found and asked to disconnect, not that the link has already
     * closed.
     */
    @Override
    public final boolean disconnect(String address) {
        ZalnovelBluetoothConnection conn = this.getConnection(address);
        if (conn != null) {
            conn.disconnect();
            return true;
        }
        return false;
    }

    /**
     * Under gattLock, sets DISCOVERING_SERVICES and starts discovery. Returns false when there is
     * no connection or no gatt, otherwise the result of discoverServices.
     */
    @Override
    public final boolean discoverServices(String address) {
        ZalnovelBluetoothConnection conn = this.getConnection(address);
        if (conn != null) {
            boolean started = false;
            synchronized (conn.gattLock) {
                if (conn.gatt != null) {
                    conn.setState(ZalnovelBluetoothConnection.ConnectionState.DISCOVERING_SERVICES);
                    started = conn.gatt.discoverServices();
                }
                return started;
            }
        } else {
            return false;
        }
    }

    /**
     * Asks for a 245-byte MTU; returns true whenever a connection is found, even when gatt is null
     * and nothing is sent.
     */
    @Override
    public final boolean requestMtu(String address) {
        ZalnovelBluetoothConnection conn = this.getConnection(address);
        if (conn != null) {
            synchronized (conn.gattLock) {
                if (conn.gatt != null) {
                    conn.updateState(1, conn.actionUid);
                    conn.gatt.requestMtu(245);
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The first call also registers connectionStateReceiver for connection state updates, so those
     * broadcasts can return permits only after this has run once.
     */
    @Override
    public final boolean isBluetoothEnabled() {
        if (receiverRegistered) {
            return adapterEnabled();
        } else {
            BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(this);
            IntentFilter filter = new IntentFilter("ZalnovelBluetoothConnection.CONNECTION_STATE_UPDATED");
            broadcastHelper.registerReceiver(connectionStateReceiver, filter);
            receiverRegistered = true;
            return adapterEnabled();
        }
    }

    /**
     * False when the Bluetooth manager or its adapter is missing, or when the adapter is off.
     */
    private boolean adapterEnabled() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns the stored list itself, not a copy, or null when the address has none; callers
     * iterate it outside the lock.
     */
    @Override
    public final List<ZalnovelBluetoothConnection> getConnections(String address) {
        synchronized (connectionsLock) {
            return connectionListsByAddress.get(address);
        }
    }

    @Override
    public final BluetoothGattService getService(String address, UUID serviceUuid) {
        BluetoothGattService service = null;
        ZalnovelBluetoothConnection conn = this.getConnection(address);
        if (conn != null) {
          service = conn.findService(serviceUuid);
        }

        return service;
    }

    /**
     * Nothing is written when there is no connection or its gatt is null, and the GATT call's
     * result is not returned.
     */
    @Override
    public final void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
        ZalnovelBluetoothConnection conn = this.getConnection(address);

        if (conn != null) {
            synchronized (conn.gattLock) {
                if (conn.gatt != null) {
                    conn.updateState(1, conn.actionUid);
                    conn.gatt.writeCharacteristic(characteristic);
                }
            }
        }
    }

    @Override
    public final void readCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
        ZalnovelBluetoothConnection conn = this.getConnection(address);
        if (conn != null) {
            synchronized (conn.gattLock) {
                if (conn.gatt != null){
                    conn.updateState(1, conn.actionUid);
                    conn.gatt.readCharacteristic(characteristic);
                }
            }
        }
    }

    /**
     * Example: while three non-reusable connections hold permits, a fourth request blocks in
     * acquire. If it gets a permit 16000 ms later, that exceeds CONNECT_TIMEOUT_MS, and the catch
     * block removes its mappings, returns both permits and yields false. If instead only 100 ms
     * have passed since lastConnectTime, it sleeps 50 ms. Returns true only when the connection's
     * connect call succeeds; every failure after the address permit is taken releases what was
     * acquired.
     */
    @Override
    public final boolean connectToAddress(final Context context, String address, String actionUid, boolean reusable, int maxReconnections, long minReconnectionTime, long connectionTimeout) {
        long requestTimeMillis = SystemClock.elapsedRealtime();
        List<ZalnovelBluetoothConnection> connections = getConnections(address);

        // Close the first reusable connection for this address before the request
        if (!reusable && connections != null)
            for (ZalnovelBluetoothConnection conn : connections)
                if (conn.reusable) {
                    conn.disconnect();
                    break;
                }

        // Acquire the permit for the requested address, this limits the number of connections per device to 1
        if (!acquireAddressPermit(address))
            return false;

        // If it's not a reusable connection we'll wait for a resource to do the connection, if
        // the wait fails we'll drop the request
        if (!reusable) {
            boolean acquired = false;
            try {
                connectionPermits.availablePermits();
                // Blocks until a permit is free; only an interrupt or other exception leaves
                // acquired false, and then the address permit is returned.
                connectionPermits.acquire();
                acquired = true;
            } catch (Exception ignored) { }
            if (!acquired) {
                releaseAddressPermit(address);
                return false;
            }
        }

        try {
            // If the request is older than 15 seconds then we'll give up
            long acquiredTimeMillis = SystemClock.elapsedRealtime();
            long acquisitionTimeMillis = acquiredTimeMillis - requestTimeMillis;
            if (acquisitionTimeMillis > CONNECT_TIMEOUT_MS) {
                long acquisitionTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(acquisitionTimeMillis);
                throw new Exception("Connection discarded");
            }

            // If the last connection was made less than 150 ms ago, wait for the rest of that gap
            long acquisitionTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(acquisitionTimeMillis);

            if (lastConnectTime != null) {
                long connectionGapMillis = acquiredTimeMillis - (long)lastConnectTime;
                if (connectionGapMillis < 150L) {
                    long sleepTimeMillis = 150L - connectionGapMillis;
                    try {
                        Thread.sleep(sleepTimeMillis);
                    } catch (Exception ignored) { }
                }
            }

            // Set after any sleep, so the next gap is measured from when this attempt actually
            // starts.
            lastConnectTime = SystemClock.elapsedRealtime();
            // Get the connection for this action; if there is none, reuse a previous connection
            // to the address that is in END state (if one exists)
            ZalnovelBluetoothConnection connection = getConnection(actionUid);
            if (connection == null) {
                List<ZalnovelBluetoothConnection> connections2 = getConnections(address);
                if (connections2 != null)
                    for (ZalnovelBluetoothConnection conn : connections2)
                        if (conn.getState() == ZalnovelBluetoothConnection.ConnectionState.END) {
                            connection = conn;
                            break;
                        }
            }

            if (connection == null) {
                try {
                    // A missing device is broadcast to the action uid and the exception rethrown,
                    // so the outer catch does the cleanup.
                    BluetoothDevice device = getBluetoothDevice(context, address);
                    if (device == null)
                        throw new ZalnovelBluetoothConnection.DeviceException("Cannot get remote device with address " + address);
                    connection = new ZalnovelBluetoothConnection(getApplicationContext(), device, false, getConnectionHandler(), getEventHandler());
                    synchronized (connectionsLock) {
                        // The list and the uid map are updated in one lock hold, so other threads
                        // see both changes or neither; the inner methods take the same lock again,
                        // which Java allows.
                        addConnection(address, connection);
                        putConnection(actionUid, connection);
                    }
                } catch (ZalnovelBluetoothConnection.BluetoothNotAvailableException e) {  // Bluetooth was disabled
                    sendBroadcastAction(context, "BluetoothLeService.ACTION_BLUETOOTH_DISABLED", actionUid);
                    throw e;
                } catch (ZalnovelBluetoothConnection.DeviceException e) {  // Device cannot be found
                    sendBroadcastAction(context, "BluetoothLeService.ACTION_DEVICE_NOT_FOUND", actionUid);
                    throw e;
                } catch (ZalnovelBluetoothConnection.ParametersException e) {  // Params are invalid
                    sendBroadcastAction(context, "ZalnovelBluetoothConnection.ACTION_INVALID_PARAMS", actionUid);
                    throw e;
                }
            } else
                synchronized (connectionsLock) {
                    // putConnection leaves any existing mapping for this uid in place.
                    putConnection(actionUid, connection);
                }

            // A false result becomes an exception so the same cleanup runs as for every other
            // failure.
            if (!connection.connect(actionUid, reusable, maxReconnections, minReconnectionTime, 0L, connectionTimeout))
                throw new Exception("Connection error");
            else
                return true;

        } catch (Exception e) {
            synchronized (connectionsLock) {
                // The whole address list is dropped, including other connections to the same
                // device.
                removeConnection(actionUid);
                removeFromList(address);
            }

            if (!reusable) {
                try {
                    connectionPermits.release();
                    int availablePermits = connectionPermits.availablePermits();
                } catch (Exception ignored) {
                }
            }

            releaseAddressPermit(address);
            return false;
        }
    }

    /**
     * Returns a cached device without touching the adapter; otherwise it asks the adapter once and
     * stores the device. Returns null when there is no adapter.
     */
    public final BluetoothDevice getBluetoothDevice(Context context, String address) {
        synchronized (this.devicesByAddress){
            if (this.devicesByAddress.containsKey(address)) {
                return this.devicesByAddress.get(address);
            } else {
                Object manager = context.getSystemService("bluetooth");
                BluetoothAdapter adapter = ((BluetoothManager)manager).getAdapter();
                if (adapter == null) {
                    return null;
                } else {
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    if (device == null) {
                        return null;
                    } else {
                        this.devicesByAddress.put(address, device);
                        return device;
                    }
                }
            }
        }
    }
    /**
     * The key is the action uid; returns null when nothing is stored for it.
     */
    public final ZalnovelBluetoothConnection getConnection(String actionUid) {
        synchronized (this.connectionsLock) {
            return this.connectionsByAddress.get(actionUid);
        }
    }




    /**
     * A HandlerThread can be started only once, so the null check under the static lock makes
     * start run a single time per process; getLooper waits until the thread's looper exists.
     */
    public static Handler getConnectionHandler() {
        synchronized (connectionHandlerLock) {
            if (connectionHandler == null) {
                connectionThread.setDaemon(true);
                connectionThread.setPriority(Thread.MAX_PRIORITY);
                connectionThread.start();
                connectionHandler = new Handler((connectionThread).getLooper());
            }

            return connectionHandler;
        }
    }

    public static Handler getEventHandler() {
        synchronized (eventHandlerLock) {
            if (eventHandler == null) {
                eventThread.setDaemon(true);
                eventThread.setPriority(Thread.MAX_PRIORITY);
                eventThread.start();
                eventHandler = new Handler((eventThread).getLooper());
            }

            return eventHandler;
        }
    }

    /**
     * The action uid becomes the intent action, so only receivers registered for that uid get the
     * broadcast; with a null uid nothing is sent.
     */
    public static void sendBroadcastAction(Context context, String action, String actionUid) {
        if (actionUid == null) {
            return;
        }

        Intent intent = new Intent(actionUid);
        intent.putExtra("action", action);
        intent.putExtra("status", 0);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);
        broadcastHelper.sendBroadcast(intent);
    }

    /**
     * Creates the address list on first use, then appends the connection.
     */
    public final void addConnection(String address, ZalnovelBluetoothConnection connection) {
        synchronized (connectionsLock) {
            List<ZalnovelBluetoothConnection> connections = connectionListsByAddress.get(address);
            if (connections == null) {
                connections = new ArrayList<>();
                connectionListsByAddress.put(address, connections);
            }

            connections.add(connection);
        }
    }

    /**
     * The lookup is locked but acquire is not, so a caller blocked on one address does not stop
     * others. Returns false only when the wait is interrupted or fails.
     */
    public final boolean acquireAddressPermit(String address) {
        Semaphore s;
        synchronized (semaphoreLock) {
            s = semaphoresByAddress.get(address);
            if (s == null) {
                s = new Semaphore(1, true);
                semaphoresByAddress.put(address, s);
            }
        }

        try {
            s.availablePermits();
            s.acquire();
            return true;
        } catch (Exception e) {
            return false;
        }


    }

    /**
     * Semaphore.release has no upper bound, so each call must match one earlier acquire for the
     * address; an extra call would let two connections to it proceed.
     */
    public final void releaseAddressPermit(String address) {
        Semaphore semaphore;
        synchronized (semaphoreLock) {
            semaphore = semaphoresByAddress.get(address);
        }

        if (semaphore != null) {
            semaphore.release();
            semaphore.availablePermits();
        }

    }

    /**
     * Drops both the pending entry and the connection for the uid; the connection itself is not
     * closed.
     */
    public final void removeConnection(String actionUid) {
        synchronized (connectionsLock) {
            pendingByAddress.remove(actionUid);
            connectionsByAddress.remove(actionUid);
        }

    }

    public final void removeFromList(String address) {
        synchronized (connectionsLock) {
            connectionListsByAddress.remove(address);
        }

    }

    /**
     * First mapping wins: a uid already present keeps its connection.
     */
    public final void putConnection(String actionUid, ZalnovelBluetoothConnection connection) {
        synchronized (connectionsLock) {
            ZalnovelBluetoothConnection conn = connectionsByAddress.get(actionUid);
            if (conn != null) {
                return;
            } else {
                connectionsByAddress.put(actionUid, connection);
            }
        }
    }

    /**
     * Runs under connectionsLock, which disconnect re-enters through getConnection. Returns true
     * only when a connection was found for every non-null entry.
     */
    public final boolean disconnectAll() {
        synchronized (connectionsLock) {
            boolean result = true;
            for (Map.Entry<String, ZalnovelBluetoothConnection> entry : connectionsByAddress.entrySet()) {
                ZalnovelBluetoothConnection conn = entry.getValue();
                if (conn != null) {
                    result &= disconnect(entry.getKey());
                }
            }
            return result;
        }
    }


}
