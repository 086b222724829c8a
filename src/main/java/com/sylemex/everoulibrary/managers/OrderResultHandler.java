/*
 * Turns connection-layer callbacks for one Bluetooth order into a single status, which a waiting
 * thread reads. The chunks of the current packet are written one per onWrite call, taken from the
 * shared pendingChunks list. Each response goes to onDataAvailable, which checks it, refreshes the
 * session randoms, and then either finishes or rebuilds and sends the next packet. Every outcome
 * is posted the same way: under a lock on the result array, index 0 gets a status and payload, and
 * then notify is called. Connection and service-discovery callbacks only move the connection
 * forward and post nothing.
 */
package com.sylemex.everoulibrary.managers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Pair;

import app.bluetooth.ConnectionListener;
import app.bluetooth.OrderConnectionListener;

import com.sylemex.everoulibrary.model.BeaconDevice;
import com.sylemex.everoulibrary.model.BleCommandSession;

import util.BoolParser;

import java.security.SecureRandom;
import java.util.ArrayList;

public final class OrderResultHandler implements OrderConnectionListener {
    public final BluetoothManager bluetoothManager;
    public final BeaconDevice device;
    /**
     * One-slot array that is both the lock and the mailbox; a later outcome overwrites an earlier
     * one, and notify wakes a single thread waiting on this array.
     */
    public final Pair<BluetoothManager.BluetoothStatus, byte[]>[] result;
    /**
     * The caller passes this list in and so shares it; it holds the chunks of the current packet
     * that have not yet been written, in sending order.
     */
    public final ArrayList<byte[]> pendingChunks;
    public final BleCommandSession order;

    public OrderResultHandler(
            final BluetoothManager bluetoothManager,
            final BeaconDevice device,
            final Pair<BluetoothManager.BluetoothStatus, byte[]>[] result,
            final ArrayList<byte[]> pendingChunks,
            final BleCommandSession order) {
        this.bluetoothManager = bluetoothManager;
        this.device = device;
        this.result = result;
        this.pendingChunks = pendingChunks;
        this.order = order;
    }

    @Override
    public void onWrite(final BluetoothGattCharacteristic characteristic) {
        if (this.pendingChunks.isEmpty()) {
            this.bluetoothManager.service.completeWrite(this.order.bluetoothId);
            return;
        }

        // Removing from index 0 keeps the chunks in their built order.
        final byte[] chunk = this.pendingChunks.remove(0);
        BoolParser.encode(chunk);

        characteristic.setValue(chunk);

        this.bluetoothManager.service.writeCharacteristic(this.order.bluetoothId, characteristic);
    }

    @Override
    public void onBluetoothDisabled() {
        this.bluetoothManager.notifyError(this.device, new BluetoothManager.BluetoothNotEnabledException());

        // notify must be called while holding the array's monitor, or it throws
        // IllegalMonitorStateException; the same applies to every block below.
        synchronized (this.result) {
            this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.BLUETOOTH_NOT_ENABLED, null);
            this.result.notify();
        }
    }

    @Override
    public void onConnected() {
        // Iterate over a copy so listeners may unregister while being notified
        for (ConnectionListener listener : new ArrayList<>(this.bluetoothManager.orderListeners)) {
            listener.deviceConnected(this.device);
        }
        // An automatic order (counter 8) is driven by its listener, which discovers the services
        // when it decides to go on; any other order goes on at once.
        if (this.order.counter != 8) {
            this.bluetoothManager.service.discoverServices(this.order.bluetoothId);
        }
    }

    @Override
    public void onKeyError() {
        synchronized (this.result) {
            this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.INVALID_KEY, null);
            this.result.notify();
        }
    }

    @Override
    public void onMaxConnectionsReached() {
        this.bluetoothManager.notifyError(this.device, new BluetoothManager.MaxBluetoothConnectionReachedException());

        synchronized (this.result) {
            this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.MAX_CONNECTIONS_REACHED, null);
            this.result.notify();
        }
    }

    /**
     * The connection reports the end of an order with ACTION_MTU_CHANGED (see BleEventReceiver,
     * where it finishes the order with status 30).
     */
    @Override
    public void onMtuChanged() {
        synchronized (this.result) {
            this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.ORDER_EXECUTED, null);
            this.result.notify();
        }
    }

    @Override
    public void onTimeout() {
        this.bluetoothManager.notifyError(this.device, new BluetoothManager.ConnectionTimeoutException());

        synchronized (this.result) {
            this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.TIMEOUT, null);
            this.result.notify();
        }
    }

    /**
     * A disconnection before the answer came is reported to the waiter as a timeout.
     */
    @Override
    public void onDisconnected() {
        this.bluetoothManager.notifyError(this.device, new BluetoothManager.ConnectionTimeoutException());

        synchronized (this.result) {
            this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.TIMEOUT, null);
            this.result.notify();
        }
    }

    @Override
    public void onDeviceNotFound() {
        this.bluetoothManager.notifyError(this.device, new BluetoothManager.BluetoothDeviceNotFoundException());

        synchronized (this.result) {
            this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.DEVICE_NOT_FOUND, null);
            this.result.notify();
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGattCharacteristic characteristic) {
        this.bluetoothManager.service.enableNotifications(this.order.bluetoothId, characteristic);
    }

    @Override
    public void onDataAvailable(final byte[] response, final BluetoothGattCharacteristic characteristic) {
        try {
            this.bluetoothManager.checkResponse(this.device, this.order, response);

            // The device's random is rotated from the order's random2, and a fresh 3-byte random1
            // is drawn for the next exchange.
            this.device.setRandom(BoolParser.encode(this.order.random2));
            this.order.random1 = new byte[3];
            new SecureRandom().nextBytes(this.order.random1);

            // The packet just answered is discarded, so an empty pendingPackets means every packet
            // of the order got a reply.
            this.order.dropFirstPacket();

            if (this.order.pendingPackets.isEmpty()) {
                // Notify listeners
                this.bluetoothManager.notifyExecuted(this.device);

                synchronized (this.result) {
                    this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.ORDER_EXECUTED, response);
                    this.result.notify();
                }
            } else {
                // Old chunks are cleared so no leftovers from the previous packet are sent after
                // the new ones.
                this.pendingChunks.clear();

                try {
                    this.pendingChunks.addAll(this.order.buildPackets());
                }
                catch (BluetoothManager.InvalidBluetoothKeyException e) {
                    synchronized (this.result) {
                        this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.INVALID_KEY, null);
                        this.result.notify();
                    }

                    return;
                }

                // Writing the first chunk starts the chain, and onWrite sends the rest as each
                // write finishes.
                characteristic.setValue(this.pendingChunks.remove(0));

                this.bluetoothManager.service.writeCharacteristic(this.order.bluetoothId, characteristic);
            }
        } catch (BluetoothManager.UnknownErrorException e) {
            e.printStackTrace();

            this.bluetoothManager.notifyError(this.device, e);

            synchronized (this.result) {
                this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.TIMEOUT, null);
                this.result.notify();
            }
        } catch (BluetoothManager.InvalidRandomException e) {
            e.printStackTrace();

            try {
                // Take the device random from the response and pick a new random iv
                BleCommandSession order = new BleCommandSession(this.bluetoothManager.context);
                order.sessionKey = this.order.sessionKey;
                order.parseResponse(response);

                this.order.random2 = order.random2;

                this.order.iv = new byte[16];
                new SecureRandom().nextBytes(this.order.iv);

                this.pendingChunks.clear();
                this.pendingChunks.addAll(this.order.buildPackets());

                characteristic.setValue(this.pendingChunks.remove(0));

                this.bluetoothManager.service.writeCharacteristic(this.order.bluetoothId, characteristic);
            } catch (BluetoothManager.InvalidBluetoothKeyException e1) {
                e1.printStackTrace();

                this.bluetoothManager.notifyError(this.device, e1);

                synchronized (this.result) {
                    this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.INVALID_KEY, null);
                    this.result.notify();
                }
            } catch (BluetoothManager.UnknownErrorException e1) {
                e1.printStackTrace();

                this.bluetoothManager.notifyError(this.device, e1);

                synchronized (this.result) {
                    this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.TIMEOUT, null);
                    this.result.notify();
                }
            }
        } catch (BluetoothManager.DeviceFullQueueException e) {
            e.printStackTrace();

            BleCommandSession order = new BleCommandSession(this.bluetoothManager.context);
            order.sessionKey = this.order.sessionKey;
            order.parseResponse(response);


            this.bluetoothManager.notifyError(this.device, e);

            synchronized (this.result) {
                this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.FULL_QUEUE_ERROR, null);
                this.result.notify();
            }
        } catch (BluetoothManager.TimeNotConfigException e) {
            e.printStackTrace();

            this.bluetoothManager.notifyError(this.device, e);

            synchronized (this.result) {
                this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.TIME_NOT_CONFIGURED, null);
                this.result.notify();
            }
        }
    }

    @Override
    public void onCharacteristicNotFound() {
        this.bluetoothManager.notifyError(this.device, new BluetoothManager.UnknownErrorException());

        synchronized (this.result) {
            this.result[0] = new Pair<>(BluetoothManager.BluetoothStatus.TIMEOUT, null);
            this.result.notify();
        }
    }
}
