/*
 * Sends Wi-Fi network credentials to a device over Bluetooth as one command session.
 * sendWifiCredentials packs the name and password into a length-prefixed byte payload, hands it to
 * the shared BluetoothManager, and ends the session on success and on each caught failure. When
 * the device rejects the Bluetooth key, it runs key exchange with a create-user command and
 * repeats the whole send. Other Bluetooth failures surface as WifiConnectionFailedException.
 */
package com.sylemex.sentiolibrary.managers;

import android.content.Context;

import com.sylemex.everoulibrary.managers.BluetoothManager;
import com.sylemex.everoulibrary.model.BleCommandSession;
import com.sylemex.sentiolibrary.bluetooth.DeviceLinkManager;
import com.sylemex.sentiolibrary.models.Device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.requests.BluetoothSingleton;

import app.data.BleDevice;

public final class WifiOperationManager {
    public static final Object lock = new Object();
    public static WifiOperationManager instance;

    public final Context appContext;

    public WifiOperationManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The single failure type callers see; the underlying Bluetooth or device exception is kept as
     * the cause.
     */
    public static class WifiConnectionFailedException extends Exception {
        public WifiConnectionFailedException(Exception e) {
            super(e);
        }
    }

    public final void sendWifiCredentials(Device device, String name, String password)
            throws BluetoothManager.BluetoothInitializationException,
            WifiConnectionFailedException {
        BluetoothManager manager = BluetoothSingleton.getInstance(appContext);
        BleCommandSession session;
        // Strings are encoded with the platform default charset, and each length is stored in one
        // byte, so only its low eight bits are sent.
        byte[] nameBytes = name.getBytes();
        byte[] nameLength = new byte[]{((byte) (nameBytes.length))};
        byte[] passwordBytes = password.getBytes();
        byte[] passwordLength = new byte[]{((byte) (passwordBytes.length))};
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Payload layout: 0x00, name length, password length, name bytes, password bytes; e.g.
        // name "home" and password "secret12" give 00 04 08, then 4 + 8 bytes, 15 bytes in all.
        data.write(0x00);

        try {
            data.write(nameLength);
            data.write(passwordLength);
            data.write(nameBytes);
            data.write(passwordBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A fresh BleDevice session is built for each call, with no follow-up action requested.
        session = new BleDevice(appContext);
        session.command = BleCommandSession.Command.WIFI_EFR32;
        session.action = BleCommandSession.Action.NO_ACTION;
        session.data = data.toByteArray();

        try {
            // finishOrder runs after the send on success and before rethrowing or retrying on
            // failure, so the session is ended on every path the catches cover.
            manager.sendOrder(session, device);
            manager.finishOrder(session);
        } catch (BluetoothManager.BluetoothDeviceNotFoundException |
                BluetoothManager.BluetoothNotEnabledException |
                BluetoothManager.MaxBluetoothConnectionReachedException |
                BluetoothManager.ConnectionTimeoutException |
                BluetoothManager.UnknownErrorException |
                BluetoothManager.TimeNotConfigException e) {
            manager.finishOrder(session);
            throw new WifiConnectionFailedException(e);
        } catch (BluetoothManager.InvalidBluetoothKeyException e) {
            e.printStackTrace();
            manager.finishOrder(session);
            // The key was rejected: create the user on the device again, then retry
            try {
                DeviceLinkManager linkManager = DeviceLinkManager.getInstance(appContext);
                linkManager.exchangeKeys(device, BleCommandSession.Command.CREATE_USER, null);
                // The recursive call rebuilds the payload and opens a fresh session; a repeated
                // key rejection re-enters this branch.
                sendWifiCredentials(device, name, password);
            } catch (com.sylemex.everoulibrary.managers.DeviceManager.UnknownErrorException |
                    BluetoothManager.UnknownErrorException |
                    DeviceLinkManager.UnknownErrorException |
                    BluetoothManager.MaxBluetoothConnectionReachedException |
                    com.sylemex.everoulibrary.managers.DeviceManager.IncorrectBluetoothKeyException |
                    BluetoothManager.ConnectionTimeoutException |
                    com.sylemex.everoulibrary.managers.DeviceManager.DeviceNotExistsException |
                    BluetoothManager.BluetoothNotEnabledException |
                    BluetoothManager.InvalidBluetoothKeyException |
                    com.sylemex.everoulibrary.managers.DeviceManager.DeviceTypeUpdateNotAllowedException |
                    BluetoothManager.TimeNotConfigException |
                    BluetoothManager.BluetoothDeviceNotFoundException ee) {
                // Failures from key exchange are wrapped here, while a
                // WifiConnectionFailedException from the retried send is not caught and passes
                // through unchanged.
                throw new WifiConnectionFailedException(ee);
            }
        }
    }
}
