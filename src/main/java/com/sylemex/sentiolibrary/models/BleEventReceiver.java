/*
 * Drives one BleOrderSession through its Bluetooth exchange by reacting to the events broadcast
 * under the session's intentAction, each told apart by its "action" extra. Connection events lead
 * to service discovery, and discovery picks the first write for the session's orderType. Each
 * confirmed write either sends the next queued packet or reads the reply, and each reply either
 * continues the exchange or ends it with a status broadcast through the session. The receiver
 * shares the session's packet queue, random values and challenge, which the session's write
 * helpers also update.
 */
package com.sylemex.sentiolibrary.models;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import database.CalendarUtils;
import util.ActionType;

public final class BleEventReceiver extends BroadcastReceiver {
    public final BleOrderSession session;
    /**
     * Step number handed to handleCharacteristicStep for orderType 3 and 6. It is 0 for the first
     * write after discovery and is raised before each reply is passed on, so the first reply is
     * step 1 and the second is step 2.
     */
    public int counter = 0;
    /**
     * Eight bytes that step 1 fills with a random salt and step 2 reads back as the start of the
     * decryption key, so the same array must live across both replies.
     */
    public final byte[] nonceBuffer = new byte[8];

    public BleEventReceiver(BleOrderSession session) {
        this.session = session;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getStringExtra("action");
        // Every event is ignored while the session has no Bluetooth service, which is the case
        // when its context was not a BluetoothBaseActivity.
        if (this.session.bluetoothService == null) {
            return;
        }

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        ArrayList<byte[]> packetQueue = this.session.packetQueue;

        switch (action) {
            // Losing or failing the link in any of these four ways ends the session with status
            // 999.
            case "BluetoothLeService.ACTION_GATT_DISCONNECTED":
            case "BluetoothLeService.ACTION_DEVICE_NOT_FOUND":
            case "BluetoothLeService.ACTION_BLUETOOTH_DISABLED":
            case "BluetoothLeService.ACTION_TIMEOUT":
                this.session.bluetoothService.disconnect(this.session.intentAction);
                bm.unregisterReceiver(this);
                this.session.broadcastResult(new String[0], 999);
                break;
            case "BluetoothLeService.ACTION_GATT_CONNECTED":
                // States 4 and 8 are the states for which execute sets dbc and prefers
                // connectDirect. State 4 reports 900 before discovering services, while state 8
                // first asks the device's Trigger whether to go on.
                switch (this.session.state) {
                    case 4:
                        this.session.broadcastResult(new String[0], 900);
                        this.session.bluetoothService.discoverServices(this.session.intentAction);
                        break;
                     case 8: {
                         if (this.session.bluetoothService == null) {
                             return;
                         }

                         Trigger trigger = Trigger.forDevice(context, this.session.device);
                         // With no Trigger for the device, the link is dropped without any status
                         // broadcast.
                         if (trigger == null) {
                             this.session.bluetoothService.disconnect(this.session.intentAction);
                             return;
                         }

                         int actionType = ActionType.ordinal(trigger.check(context));
                         // Only ordinal 0 continues to service discovery. Ordinals 1, 2 or 3, and
                         // 4 disconnect after broadcasting 901, 902 and 899, and any other ordinal
                         // does nothing, leaving the link open.
                         switch (actionType) {
                             case 0:
                                 this.session.broadcastResult(new String[0], 900);
                                 this.session.bluetoothService.discoverServices(this.session.intentAction);
                                 break;
                             case 3:
                             case 2:
                                 this.session.broadcastResult(new String[0], 902);
                                 this.session.bluetoothService.disconnect(this.session.intentAction);
                                 break;
                             case 1:
                                 this.session.broadcastResult(new String[0], 901);
                                 this.session.bluetoothService.disconnect(this.session.intentAction);
                                 break;
                             case 4:
                                 this.session.broadcastResult(new String[0], 899);
                                 this.session.bluetoothService.disconnect(this.session.intentAction);
                                 break;
                         }
                         break;
                     }
                     default:
                         // An order of the user (no background connection) goes on at once, as
                         // OrderResultHandler.onConnected does for the order sessions.
                         this.session.bluetoothService.discoverServices(this.session.intentAction);
                         break;
                 }
                break;
            case "BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED": {
                // The write characteristic is looked up here because a connection's services are
                // only known after discovery; without it the session ends with 999.
                BluetoothGattCharacteristic characteristic = this.session.findCharacteristic(this.session.bluetoothService);
                if (characteristic == null) {
                    if (this.session.bluetoothService != null) {
                        this.session.bluetoothService.disconnect(this.session.intentAction);
                    }

                    bm.unregisterReceiver(this);
                    this.session.broadcastResult(new String[0], 999);
                } else {
                    Device d = this.session.device;
                    if (d != null) {
                        // A random2 held in the device's database replaces the constructor's four
                        // zero bytes, so the first encrypted header carries it.
                        byte[] r2 = d.getRandomFromDB(context);
                        if (r2 != null) {
                            this.session.random2 = r2;
                        }
                    }
                    byte type = this.session.orderType;
                    // orderType picks the first write: 1, 2, 8 and 9 send the encrypted header, 3
                    // and 6 send step 0 of the key exchange with counter, which is 0 on a fresh
                    // receiver, 10 sends the head of the prepared queue, and 11 sends the chained
                    // payload from buildPacketPayload. Any other nonzero type writes nothing.
                    if (type != 0) {
                        switch (type) {
                            case 1:
                            case 2:
                            case 8:
                            case 9:
                                BleOrderSession.writeNextPacket(this.session);
                                break;
                            case 3:
                            case 6:
                                BleOrderSession.handleCharacteristicStep(this.session, characteristic, this.counter, null, null);
                                break;
                            case 10:
                                this.session.sendNextPacket();
                                break;
                            case 11:
                                // Failures while building or writing this payload are only
                                // printed, so the session then waits with no further broadcast.
                                try {
                                    BluetoothGattCharacteristic characteristic1 = this.session.findCharacteristic(this.session.bluetoothService);
                                    if (characteristic1 == null) {
                                        throw new Exception("characteristic is null");
                                    }
                                    characteristic1.setValue(this.session.buildPacketPayload());
                                    this.session.bluetoothService.writeCharacteristic(this.session.intentAction, characteristic1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } else {
                        // Without an orderType, only state 16 goes on, by asking the service for a
                        // new MTU; every other state ends with 999.
                        if (this.session.state == 16) {
                            this.session.bluetoothService.requestMtu(this.session.intentAction);
                        } else {
                            this.session.bluetoothService.disconnect(this.session.intentAction);
                            bm.unregisterReceiver(this);
                            this.session.broadcastResult(new String[0], 999);
                        }
                    }
                }
                break; }
            case "BluetoothLeService.ACTION_MAX_CONNECTIONS_REACHED":
                this.session.bluetoothService.disconnect(this.session.intentAction);
                bm.unregisterReceiver(this);
                // broadcastErrorCode sends status 999 with 996 in the error extra, unlike
                // broadcastResult, which puts the code in status itself.
                BleOrderSession.broadcastErrorCode(this.session, 996);
                break;
            case "BluetoothLeService.ACTION_MTU_CHANGED":
                if (this.session.bluetoothService != null) {
                    this.session.bluetoothService.disconnect(this.session.intentAction);
                }

                bm.unregisterReceiver(this);
                {
                    Intent i = new Intent();
                    i.setAction(this.session.intentAction);
                    // putExtras copies every extra of the incoming event, and the two putExtra
                    // calls after it overwrite action and status, so listeners get status 30 along
                    // with the service's other extras.
                    i.putExtras(intent);
                    i.putExtra("action", "com.sylemex.zalnovel.ble.BLE_INTENT_FINISHED");
                    i.putExtra("status", 30);
                    LocalBroadcastManager.getInstance(this.session.context).sendBroadcast(i);
                }
                break;
            case "BluetoothLeService.ACTION_ERROR_KEY": {
                // The receiver is unregistered first; execute, which both key paths below end up
                // running again, registers it anew.
                bm.unregisterReceiver(this);
                this.session.bluetoothService.disconnect(this.session.intentAction);
                AsyncTask bkrt = new BleKeyResponseTask(this, context, context);
                int ordinal = this.session.device.type.ordinal();
                // Device types at ordinals 14, 17 and 40 skip server request 320 and go straight
                // to a key exchange. Other types ask the server first and let BleKeyResponseTask
                // decide.
                if (ordinal != 14 && ordinal != 17 && ordinal != 40) {
                    bkrt.execute(String.valueOf(320), "uid", this.session.device.uid);
                } else {
                    this.session.startKeyExchange();
                }
                break; }
            case "BluetoothLeService.ACTION_GATT_WRITE": {
                // The head of the queue is the packet whose write was just confirmed, so it is
                // dropped before deciding what comes next.
                if (!packetQueue.isEmpty()) {
                    packetQueue.remove(0);
                }
                if (!packetQueue.isEmpty()) {
                    if (this.session.orderType == 10) {
                        int count = 0;
                        int progress = count == 0 ? 0 : (count - packetQueue.size()) * 100 / count;
                        packetQueue.size();
                        this.session.sendNextPacket();
                        break;
                    }
                    // Each further header gets a fresh random1, which the device must echo in its
                    // reply; writeNextPacket re-encrypts the header with it and sends the new
                    // queue head.
                    this.session.random1 = new byte[3];
                    (new SecureRandom()).nextBytes(this.session.random1);
                    BleOrderSession.writeNextPacket(this.session);
                    break;
                }
                // With nothing left to send, the device's reply is read from the same
                // characteristic.
                BluetoothGattCharacteristic characteristic = this.session.findCharacteristic(this.session.bluetoothService);
                if (characteristic == null) {
                    this.session.bluetoothService.disconnect(this.session.intentAction);
                    bm.unregisterReceiver(this);
                    this.session.broadcastResult(new String[0], 999);
                    return;
                }
                this.session.bluetoothService.readCharacteristic(this.session.intentAction, characteristic);
                break; }
            case "BluetoothLeService.ACTION_DATA_AVAILABLE": {
                byte[] buffer = intent.getByteArrayExtra("BluetoothLeService.EXTRA_DATA_RAW");
                // A scratch session holds only the decoded reply fields and the current key; the
                // live state stays on this.session.
                BleOrderSession received = new BleOrderSession(context);
                received.aesKey = this.session.aesKey;
                BleEventReceiver bleReceiver = this.session.receiver;
                byte[] data;
                switch (this.session.orderType) {
                    case 3:
                    case 6: {
                        // The first reply byte is dropped. Step 1 forwards the rest to the server
                        // as hex, and step 2 decrypts it, which needs a whole number of 16-byte
                        // blocks.
                        byte[] bArr2 = Arrays.copyOfRange(buffer, 1, buffer.length);
                        BleOrderSession.handleCharacteristicStep(this.session, null, ++this.counter, bArr2, this.nonceBuffer);
                        break;
                    }
                    case 10:
                    case 11: {
                        // For types 10 and 11, a reply either ends the session, reporting the
                        // whole reply as hex with status 30 once the queue is empty, or drops the
                        // queue head and sends the next packet.
                        if (packetQueue.isEmpty()) {
                            bm.unregisterReceiver(bleReceiver);
                            this.session.bluetoothService.disconnect(this.session.intentAction);
                            this.session.broadcastResult(new String[]{CalendarUtils.bytesToHex(buffer)}, 30);
                        } else {
                            packetQueue.remove(0);
                            this.session.sendNextPacket();
                        }
                        break;
                    }
                    case 1:
                    case 2:
                    case 8:
                    case 9: {
                        // crypted becomes true only when all five fields were decoded. Any
                        // exception, such as a null reply or a key length AES rejects, leaves it
                        // false, and the reply is then ignored.
                        boolean crypted = false;
                        try {
                            // Reply layout: origin(4) action(1) data(4) random1(3) random2(4)
                            received.packet = Arrays.copyOfRange(buffer, 1, 17);
                            SecretKeySpec key = new SecretKeySpec(received.aesKey, "AES");
                            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                            cipher.init(Cipher.DECRYPT_MODE, key);
                            // With NoPadding, exactly 16 bytes go in and come out. A reply shorter
                            // than 17 bytes is zero-filled by copyOfRange, decrypts to noise and
                            // then fails the match below.
                            data = cipher.doFinal(received.packet);
                            received.origin = Arrays.copyOfRange(data, 0, 4);
                            received.action = data[4];
                            received.data = Arrays.copyOfRange(data, 5, 9);
                            received.random1 = Arrays.copyOfRange(data, 9, 12);
                            received.random2 = Arrays.copyOfRange(data, 12, 16);
                            crypted = true;
                        } catch (Exception e) {}

                        if (crypted) {
                            received.toString();

                            // A reply counts only if it echoes the random1 last sent and its
                            // origin, as hex, equals the device's Bluetooth id, ignoring case.
                            boolean match = CalendarUtils.bytesToHex(received.random1).equals(CalendarUtils.bytesToHex(this.session.random1)) &&
                                    CalendarUtils.bytesToHex(received.origin).toUpperCase().equals(this.session.device.getBluetoothId().toUpperCase());

                            if (match) {
                                // -16 is the signed Java value of byte 0xF0; such replies are told
                                // apart by the last data byte, data[3].
                                if (received.action == -16) {
                                    switch (received.data[3]) {
                                        case 10: {
                                            // Value 10 ends the session with status 30 only for an
                                            // ACCESS_DOOR device; other types are just
                                            // disconnected, without a status.
                                            if (this.session.device.type == Device.DeviceType.ACCESS_DOOR) {
                                                bm.unregisterReceiver(bleReceiver);
                                                this.session.bluetoothService.disconnect(this.session.intentAction);
                                                this.session.broadcastResult(new String[]{CalendarUtils.bytesToHex(received.data)}, 30);
                                            } else {
                                                this.session.bluetoothService.disconnect(this.session.intentAction);
                                            }
                                            break;
                                        }
                                        case 3: {
                                            // Value 3 adopts the device's new random2, empties the
                                            // queue and draws a new challenge. writeNextPacket
                                            // therefore rebuilds the header and, when pairing data
                                            // is set, splits it into blocks again from the start.
                                            this.session.random2 = received.random2;
                                            packetQueue.clear();
                                            this.session.challenge = new byte[16];
                                            (new SecureRandom()).nextBytes(this.session.challenge);
                                            BleOrderSession.writeNextPacket(this.session);
                                            break;
                                        }

                                    }
                                } else {
                                    // For any other action, the reply's random2 is kept for the
                                    // next header. Only a reply carrying the session's own action
                                    // moves the queue on; a different action leaves the session
                                    // waiting.
                                    this.session.random2 = received.random2;
                                    if (received.action == this.session.action) {
                                        if (!this.session.packetQueue.isEmpty()) {
                                            this.session.packetQueue.remove(0);
                                        }
                                        if (!packetQueue.isEmpty()) {
                                            this.session.random1 = new byte[3];
                                            (new SecureRandom()).nextBytes(this.session.random1);
                                            BleOrderSession.writeNextPacket(this.session);
                                        } else {
                                            // The last reply is checked again, now including the
                                            // action, before its random2 is saved on the device
                                            // and cached and its data is reported as hex with
                                            // status 30.
                                            match = CalendarUtils.bytesToHex(received.random1).equals(CalendarUtils.bytesToHex(this.session.random1)) &&
                                                    CalendarUtils.bytesToHex(received.origin).toUpperCase().equals(this.session.device.getBluetoothId().toUpperCase()) &&
                                                    received.action == this.session.action;
                                            if (match) {
                                                this.session.device.setRandom(CalendarUtils.bytesToHex(received.random2));
                                                this.session.device.cache(context);

                                                bm.unregisterReceiver(bleReceiver);
                                                this.session.bluetoothService.disconnect(this.session.intentAction);
                                                this.session.broadcastResult(new String[]{CalendarUtils.bytesToHex(received.data)}, 30);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break; }
            case "BluetoothLeService.ACTION_GATT_MANUAL_DISCONNECTED":
                bm.unregisterReceiver(this);
                // A disconnect asked for on purpose is reported as 903, without another disconnect
                // call.
                this.session.broadcastResult(new String[0], 903);
                break;
        }
    }
}
