/*
 * Runs a key exchange that links a Bluetooth device and stores the resulting Bluetooth key on the
 * Device. exchangeKeys alternates between DeviceManager key requests and Bluetooth orders. The
 * first key request yields a packet and an id. The device's reply feeds a second request together
 * with a fresh random 8-byte client value. The device's second reply is decrypted into the key.
 * Connection and order bookkeeping are released in a finally block whether or not the exchange
 * succeeds, and getInstance hands out one shared instance.
 */
package com.sylemex.sentiolibrary.bluetooth;

import android.content.Context;

import app.bluetooth.BluetoothApi;
import app.bluetooth.OrderConnectionListener;
import broadcast.BroadcastHelper;
import app.data.BleDevice;
import app.data.CachedRoomRow;
import app.device.BrainDevice;
import app.requests.BluetoothSingleton;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.managers.DeviceManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.sentiolibrary.models.Device;

import database.CalendarUtils;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

public final class DeviceLinkManager {

    public static DeviceLinkManager instance;
    public static final Object lock = new Object();
    public final Context context;

    public DeviceLinkManager(Context context) {
        // Keeping the application context means the long-lived shared instance does not hold on to
        // the caller's Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The instance is created lazily under lock. The context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static DeviceLinkManager getInstance(Context context){
        synchronized (lock){
            if (instance == null)
                instance = new DeviceLinkManager(context);
            return instance;
        }
    }
    /**
     * Exchange device keys, request for a Device link (validation) procedure
     */
    public final void exchangeKeys(Device device, BleCommandSession.Command command, CachedRoomRow cachedRow) throws BluetoothManager.BluetoothInitializationException, DeviceManager.UnknownErrorException, DeviceManager.DeviceNotExistsException, DeviceManager.IncorrectBluetoothKeyException, BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.MaxBluetoothConnectionReachedException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.UnknownErrorException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, UnknownErrorException, DeviceManager.DeviceTypeUpdateNotAllowedException, BluetoothManager.TimeNotConfigException {

        //Device Manager
        DeviceManager devices = com.sylemex.sentiolibrary.managers.DeviceManager.getInstance(context);

        //Bluetooth Manager
        BluetoothManager bluetoothManager = BluetoothSingleton.getInstance(context);

        //Request step1 keys
        // The second argument of the key requests is sent as room_uid: the room the device is linked in.
        String modelInfo = (cachedRow != null) ? cachedRow.uid : null;
        DeviceManager.DeviceKeys step1keys;
        // Brain devices use the brain key request. Other devices also send their type code, and
        // their button type code unless it is UNKNOWN.
        if (device instanceof BrainDevice) {
            step1keys = devices.requestNewBrainKey(device.uid, modelInfo, null, null);
        } else {
            step1keys = devices.requestNewDeviceKey(device.uid, modelInfo, null, null, device.type.code, device.buttonType != Device.ButtonType.UNKNOWN?device.buttonType.code:null);
        }
        // The origin is set from the step-1 id before any Bluetooth traffic, and set again to the
        // same value once the key is derived.
        device.setOrigin(CalendarUtils.toHex(step1keys.bluetoothId));

        //Send step1 packet
        BleCommandSession bleOrder = new BleDevice(context);
        bleOrder.gatt = bluetoothManager.service;
        bleOrder.command = command;
        bleOrder.packet = step1keys.packet;
        byte[] clientPacket;
        byte[] step3Packet;
        try {
            byte[] response = bluetoothManager.sendOrder(bleOrder, device);
            // The first byte of each device reply is dropped, so a 17-byte reply yields a 16-byte
            // packet. An empty reply makes copyOfRange throw, because the start index 1 is past
            // the end.
            byte[] step2Packet = Arrays.copyOfRange(response, 1, response.length);

            //Request step2 keys
            clientPacket = new byte[8];
            // A new random 8-byte value is drawn for each exchange. It is sent as hex with the
            // second key request and later forms the first part of the decryption input.
            new SecureRandom().nextBytes(clientPacket);
            String clientPacketHex = CalendarUtils.toHex(clientPacket);

            DeviceManager.DeviceKeys step2keys;
            if (device instanceof BrainDevice) {
                step2keys = devices
                        .requestNewBrainKey(device.uid, modelInfo, clientPacketHex, CalendarUtils.toHex(step2Packet));
            } else {
                step2keys = devices.requestNewDeviceKey(
                        device.uid,
                        modelInfo,
                        clientPacketHex,
                        CalendarUtils.toHex(step2Packet),
                        device.type.code,
                        device.buttonType != Device.ButtonType.UNKNOWN?device.buttonType.code:null
                );
            }

            //Send step2 packet
            bleOrder.originId = step1keys.bluetoothId; //This will be used for encryption, should remain the same
            bleOrder.command = command;
            bleOrder.packet = step2keys.packet;
            // The second reply, minus its first byte, is kept as the encrypted material that is
            // decrypted once the connection is closed.
            byte[] result = bluetoothManager.sendOrder(bleOrder, device);
            step3Packet = Arrays.copyOfRange(result, 1, result.length);
        } finally {

            //Close connection
            BluetoothApi service = bluetoothManager.service;
            String bluetoothId = bleOrder.bluetoothId;
            // This cleanup runs even when a key request or an order throws. The connection, the
            // active order id, the order listeners and the broadcast receiver are all released
            // before the exception propagates.
            service.disconnect(bluetoothId);
            synchronized (bluetoothManager.activeOrderIds) {
                bluetoothManager.activeOrderIds.remove(bluetoothId);
            }
            ArrayList<OrderConnectionListener> operations = bleOrder.listeners;
            if (operations != null) {
                operations.clear();
            }
            try {
                BroadcastHelper.getInstance(bleOrder.context).unregisterReceiver(bleOrder.actionReceiver);
            } catch (Exception e) {
                // Failures while releasing the order are ignored
            }
        }

        //Save bluetooth section
        try {
            // The decryption input is built in a fixed order: clientPacket, then the device's
            // Bluetooth id decoded from hex, then the step-1 id bytes.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(clientPacket);
            stream.write(CalendarUtils.fromHex(device.getBluetoothId()));
            stream.write(step1keys.bluetoothId);

            byte[] bluetoothKey = BleCommandSession.decryptAes(stream.toByteArray(), step3Packet);
            device.setOrigin(CalendarUtils.toHex(step1keys.bluetoothId));
            device.setBluetoothKey(CalendarUtils.toHex(bluetoothKey));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the input or decrypting is rethrown as this class's
            // UnknownErrorException, and the device's Bluetooth key is left unchanged.
            throw new UnknownErrorException(e);
        }
    }

    /**
     * Exchange device keys, request for a Device link (validation) procedure
     */
    public final void validateDevice(Device device, CachedRoomRow cachedRow) throws DeviceManager.UnknownErrorException, BluetoothManager.BluetoothDeviceNotFoundException, BluetoothManager.UnknownErrorException, DeviceLinkManager.UnknownErrorException, BluetoothManager.MaxBluetoothConnectionReachedException, DeviceManager.IncorrectBluetoothKeyException, BluetoothManager.ConnectionTimeoutException, BluetoothManager.BluetoothInitializationException, DeviceManager.DeviceNotExistsException, BluetoothManager.BluetoothNotEnabledException, BluetoothManager.InvalidBluetoothKeyException, DeviceManager.DeviceTypeUpdateNotAllowedException, BluetoothManager.TimeNotConfigException {
        // Validation is the key exchange run with the VALIDATION command.
        exchangeKeys(device, BleCommandSession.Command.VALIDATION, cachedRow);
    }

    /**
     * This exception represents any error not related with third elements errors and indicates a
     * system error
     */
    public static class UnknownErrorException extends Exception {

        public UnknownErrorException() {
        }

        /**
         * Wraps the underlying failure so that callers can reach it through getCause.
         */
        public UnknownErrorException(Exception e) {
            super(e);
        }
    }
}
